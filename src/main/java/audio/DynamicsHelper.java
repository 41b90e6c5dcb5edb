package audio;

import android.media.audiofx.DynamicsProcessing;

/**
 * Small steps on the DynamicsProcessing stages shared through EqProActivity. The callers push the
 * changed stage to the live effect themselves.
 */
public final class DynamicsHelper {
    private DynamicsHelper() {
    }

    // The bass boost lives in the only band of the pre-EQ.
    public static DynamicsProcessing.EqBand getFirstBand(DynamicsProcessing.Eq eq) {
        return eq.getBand(0);
    }

    public static void resetBandGain(DynamicsProcessing.EqBand band) {
        // A gain of 0 dB leaves the band flat.
        band.setGain(0f);
    }

    /**
     * Marks a stage that was just switched off and flattened as off; EqProService enables it again
     * from the prefs on its next start.
     */
    public static void updateEq(DynamicsProcessing.Eq eq) {
        eq.setEnabled(false);
    }

    public static void resetLimiter(DynamicsProcessing.Limiter limiter) {
        // A post-gain of 0 dB leaves the limiter's output level unchanged.
        limiter.setPostGain(0f);
    }

    public static void updateLimiter(DynamicsProcessing.Limiter limiter) {
        // Like updateEq, this only switches the stage off.
        limiter.setEnabled(false);
    }

    public static void release(DynamicsProcessing dynamicsProcessing) {
        // Frees the native effect; the object must not be used afterwards.
        dynamicsProcessing.release();
    }
}
