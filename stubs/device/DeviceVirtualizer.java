// Stand-in for a device's Virtualizer (Robolectric shadow): a device effect, as DeviceEffect describes. Each
// effect class gets its own shadow, so that the instance's shadow is a DeviceEffect.
package device;

import android.media.audiofx.Virtualizer;

import org.robolectric.annotation.Implements;

@Implements(Virtualizer.class)
public class DeviceVirtualizer extends DeviceEffect {
}
