package support;

import android.app.Activity;

/**
 * Restarts a screen in place with the given transition, so it is built again from the current
 * settings.
 */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    public static void restart(Activity activity, int enterAnim, int exitAnim) {
        activity.finish();
        activity.startActivity(activity.getIntent());
        // This must follow startActivity directly to replace the default transition.
        activity.overridePendingTransition(enterAnim, exitAnim);
    }
}
