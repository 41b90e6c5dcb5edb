// Stand-in for a device's BassBoost (Robolectric shadow): a device effect, as DeviceEffect describes. Each
// effect class gets its own shadow, so that the instance's shadow is a DeviceEffect.
package device;

import android.media.audiofx.BassBoost;

import org.robolectric.annotation.Implements;

@Implements(BassBoost.class)
public class DeviceBassBoost extends DeviceEffect {
}
