// Stand-in for a device's DynamicsProcessing (Robolectric shadow): a device effect, as DeviceEffect
// describes, on a stereo output.
package device;

import android.media.audiofx.DynamicsProcessing;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implements;

@Implements(DynamicsProcessing.class)
public class DeviceDynamicsProcessing extends DeviceEffect {
    private static final int PARAM_GET_CHANNEL_COUNT = 0x10;

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
        if (key.order(ByteOrder.nativeOrder()).getInt(0) != PARAM_GET_CHANNEL_COUNT) return super.getDefaultParameter(key);
        return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(0, 2));
    }
}
