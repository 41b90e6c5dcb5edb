// Stand-in for a device's system equalizer (Robolectric shadow): a 5-band equalizer of -15..+15 dB
// with the presets Normal and Rock, answering every other parameter as DeviceEffect does.
package device;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implements;

@Implements(Equalizer.class)
public class DeviceEqualizer extends DeviceEffect {
    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
        int param = key.order(ByteOrder.nativeOrder()).getInt(0);
        int arg = key.limit() >= 8 ? key.getInt(4) : 0;
        ByteBuffer value = ByteBuffer.allocate(16).order(ByteOrder.nativeOrder());
        switch (param) {
            case Equalizer.PARAM_NUM_BANDS: value.putShort((short) 5); break;
            case Equalizer.PARAM_LEVEL_RANGE: value.putShort((short) -1500).putShort((short) 1500); break;
            // Fixed centre frequencies in mHz, 60 Hz to 14 kHz; a device reports its own.
            case Equalizer.PARAM_CENTER_FREQ: value.putInt(new int[] {60000, 230000, 910000, 3600000, 14000000}[arg]); break;
            case Equalizer.PARAM_GET_NUM_OF_PRESETS: value.putShort((short) 2); break;
            case Equalizer.PARAM_GET_PRESET_NAME: value.put((arg == 0 ? "Normal" : "Rock").getBytes()).put((byte) 0); break;
            default: return super.getDefaultParameter(key);
        }
        value.flip();
        return Optional.of(value);
    }
}
