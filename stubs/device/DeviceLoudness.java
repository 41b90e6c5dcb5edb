// Stand-in for a device's LoudnessEnhancer (Robolectric shadow): a device effect, as DeviceEffect describes. Each
// effect class gets its own shadow, so that the instance's shadow is a DeviceEffect.
package device;

import android.media.audiofx.LoudnessEnhancer;

import org.robolectric.annotation.Implements;

@Implements(LoudnessEnhancer.class)
public class DeviceLoudness extends DeviceEffect {
}
