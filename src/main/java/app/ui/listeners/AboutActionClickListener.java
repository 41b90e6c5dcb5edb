package app.ui.listeners;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.activities.AboutActivity;
import com.briviria.volumeman.activities.MessageActivity;

public final class AboutActionClickListener implements View.OnClickListener {

    // 0 - open the app's store page
    // other - open the message page
    public final int action;
    public final AboutActivity activity;

    public AboutActionClickListener(AboutActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0 -> {
                AboutActivity instance = AboutActivity.instance;
                Intrinsics.checkNotNullParameter(activity, "this$0");

                AboutActivity activity = this.activity;

                final String appName = activity.getPackageName();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=" + appName));

                // MATCH_DEFAULT_ONLY matches only activities that accept the default category, as
                // startActivity does; without this check a device with no store app would throw
                // ActivityNotFoundException.
                final boolean linkResolvable = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;

                if (linkResolvable) activity.startActivity(intent);
                else {
                    PackageInfo packageInfo = MyApplication.packageInfo;
                    MyApplication.AppServices.openStoreFallback(activity);
                }
            }
            default -> {
                AboutActivity instance = AboutActivity.instance;
                Intrinsics.checkNotNullParameter(activity, "this$0");

                AboutActivity activity = this.activity;

                Intent intent = new Intent(activity, MessageActivity.class);
                // The extra tells the message screen that it was opened from the about page.
                intent.putExtra("from_about_page", true);
                activity.startActivity(intent);
            }
        }
    }

}
