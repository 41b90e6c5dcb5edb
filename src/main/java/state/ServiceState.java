package state;

import android.app.ActivityManager;
import android.content.Context;

import com.briviria.volumeman.services.AppService;
import com.briviria.volumeman.services.EqProService;

/**
 * Whether the app's own services run, as the system reports them.
 */
public final class ServiceState {
    private ServiceState() {
    }

    public static boolean isAppServiceRunning(Context context) {
        return isRunning(context, AppService.class);
    }

    public static boolean isEqProRunning(Context context) {
        return isRunning(context, EqProService.class);
    }

    private static boolean isRunning(Context context, Class<?> service) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system still lists the caller's own services here.
        for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            // Services are matched by fully qualified class name.
            if (service.getName().equals(info.service.getClassName())) return true;
        }
        return false;
    }
}
