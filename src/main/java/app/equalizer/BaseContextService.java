/*
 * Base service that passes its base context through MyApplication.AppServices.applyLocale before
 * attaching it, and accepts no binding.
 */
package app.equalizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.briviria.volumeman.MyApplication;

import kotlin.jvm.internal.Intrinsics;

public class BaseContextService extends Service {
  @Override
  public final void attachBaseContext(Context base) {
    Intrinsics.checkNotNull(base, "base");
    // Being final, this locale step can't be overridden by subclasses.
    super.attachBaseContext(MyApplication.AppServices.applyLocale(base));
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
