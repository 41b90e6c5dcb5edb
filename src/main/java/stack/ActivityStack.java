package stack;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The app's live activities, in the order they were created. ThemedActivity adds each activity in
 * onCreate and removes it in onDestroy.
 */
public final class ActivityStack {
    public static final ArrayList<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static final class Finisher {
        private Finisher() {
        }

        /** Finishes every tracked activity, which closes the app. */
        public static void finishAll() {
            // A copy is iterated, so removals from the list during finishing cannot throw
            // ConcurrentModificationException.
            for (Activity activity : new ArrayList<>(activities)) {
                activity.finish();
            }
        }
    }
}
