// Stand-in for a device's audio effects (Robolectric shadow, registered in robolectric.properties):
// Robolectric's effects answer only the parameters that were set and throw on the others; a device
// answers all of them, and the effects of session 0, at the highest priority, hold control.
package device;

import android.media.audiofx.AudioEffect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

@Implements(AudioEffect.class)
public class DeviceEffect extends ShadowAudioEffect {
    @Implementation
    protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
        try {
            return super.native_getParameter(psize, param, vsize, value);
        } catch (ArrayIndexOutOfBoundsException e) {
            return vsize; // a value of 0, as a fresh effect reports
        }
    }

    @Implementation
    protected boolean native_hasControl() {
        // Always true; on a device, higher-priority effects take control.
        return true;
    }
}
