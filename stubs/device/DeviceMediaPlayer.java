// Stand-in for a device's media player (Robolectric shadow): Robolectric's player plays only
// sources whose length it was told; a device reads it from the file. This one reads the length of
// a PCM WAV file from its header, which is what the app plays (its silent track).
package device;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {
    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        addMediaInfo(DataSource.toDataSource(fd, offset, length), new MediaInfo(wavDurationMs(fd, offset, length), 0));
        super.setDataSource(fd, offset, length);
    }

    /** The length in ms of the WAV file at offset: its data chunk's size over the byte rate. */
    private static int wavDurationMs(FileDescriptor fd, long offset, long length) throws IOException {
        FileChannel channel = new FileInputStream(fd).getChannel();
        ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        long byteRate = 0;
        // Chunks follow the 12-byte RIFF header: a 4-byte id, a 4-byte size, then the data.
        for (long at = offset + 12; at + 8 <= offset + length; ) {
            header.clear();
            channel.read(header, at);
            String id = new String(header.array(), 0, 4, "US-ASCII");
            long size = header.getInt(4) & 0xffffffffL;
            if (id.equals("fmt ")) {
                ByteBuffer fmt = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
                channel.read(fmt, at + 8);
                byteRate = fmt.getInt(8) & 0xffffffffL;
            } else if (id.equals("data") && byteRate > 0) {
                return (int) (size * 1000 / byteRate);
            }
            at += 8 + size + (size & 1);
        }
        // Throws for any source but a WAV whose fmt chunk precedes data, where a device also plays
        // other formats.
        throw new IOException("not a PCM WAV file");
    }
}
