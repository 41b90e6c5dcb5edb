// Stand-in for a device's PresetReverb (Robolectric shadow): a device effect, as DeviceEffect describes. Each
// effect class gets its own shadow, so that the instance's shadow is a DeviceEffect.
package device;

import android.media.audiofx.PresetReverb;

import org.robolectric.annotation.Implements;

@Implements(PresetReverb.class)
public class DeviceReverb extends DeviceEffect {
}
