/*
 * Opens the system app-details settings screen for the app shown in one row of AppListAdapter. It
 * reads that row's package name from the adapter's shared list and starts the activity through the
 * adapter's context.
 */
package app.volume.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import java.util.List;

public final class AppInfoClickListener implements View.OnClickListener
{
    public final AppListAdapter adapter;
    public final int position;

    /**
     * Keeps the adapter, not a copy of its list, so a click reads whatever entry is at position
     * when it fires.
     */
    public AppInfoClickListener(final AppListAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(final View view) {
        final AppListAdapter listAdapter = this.adapter;
        final Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        final List<ResolveInfo> list = listAdapter.resolveInfos;
        String packageName;
        ResolveInfo resolveInfo;
        ActivityInfo activityInfo;
        // A null list, entry or activityInfo leaves packageName null, and string concatenation
        // then makes the URI text "package:null".
        if (list != null && (resolveInfo = list.get(this.position)) != null && (activityInfo = resolveInfo.activityInfo) != null) {
            packageName = activityInfo.packageName;
        }
        else {
            packageName = null;
        }
        intent.setData(Uri.parse("package:" + packageName));
        final Context context = listAdapter.context;
        // Without a context nothing is started and the click has no effect.
        if (context != null) {
            context.startActivity(intent);
        }
    }
}
