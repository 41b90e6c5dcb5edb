/*
 * Toggles a stream's lock flag when its row is clicked, but only while the master volume_lock_on
 * switch is set; otherwise the click does nothing. Rows 0, 5 and 6 are handled specially on API 24
 * and later, while Do Not Disturb is active and notification policy access is missing. There, a
 * checked box can only be cleared, and an unchecked one opens a dialog pointing to the access
 * settings instead of locking. In every other case the checkbox flips and its new state is
 * committed to volume_lock_<position>.
 */
package app.volume.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briviria.volumeman.MyApplication;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.jvm.internal.Intrinsics;
import prefs.AppPrefs;

public final class VolumeLockClickListener implements View.OnClickListener {
    public final int position;
    public final VolumeLockAdapter.VolumeRowHolder holder;
    public final VolumeLockAdapter adapter;

    public VolumeLockClickListener(int position, VolumeLockAdapter.VolumeRowHolder volumeRowHolder, VolumeLockAdapter volumeLockAdapter) {
        this.position = position;
        holder = volumeRowHolder;
        adapter = volumeLockAdapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // i ends as 1 when the checkbox exists and is checked, 0 otherwise.
        int i = 1;
        VolumeLockAdapter.VolumeRowHolder volumeRowHolder = this.holder;
        Intrinsics.checkNotNullParameter(volumeRowHolder, "$holder");
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        if (AppPrefs.sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
            throw null;
        } else if (AppPrefs.sharedPreferences.getBoolean("volume_lock_on", false)) {
            int position = this.position;
            // these rows need notification policy access while Do Not Disturb is active
            boolean needsPolicyAccess = position == 0 || position == 5 || position == 6;
            CompoundButton checkBox = volumeRowHolder.checkBox;
            if (needsPolicyAccess && Build.VERSION.SDK_INT >= 24) {
                PackageInfo packageInfo = MyApplication.packageInfo;
                // 1 is INTERRUPTION_FILTER_ALL, so this branch runs only while Do Not Disturb
                // filters interruptions.
                if (MyApplication.AppServices.getNotificationManager().getCurrentInterruptionFilter() != 1) {
                    if (!MyApplication.AppServices.getNotificationManager().isNotificationPolicyAccessGranted()) {
                        if (!(checkBox != null && checkBox.isChecked())) {
                            i = 0;
                        }
                        if (i != 0) {
                            if (checkBox != null) {
                                // Unlocking is still allowed without access, so a checked row is
                                // cleared and saved as false.
                                checkBox.setChecked(false);
                            }
                            if (AppPrefs.sharedPreferencesEditor != null) {
                                AppPrefs.sharedPreferencesEditor.putBoolean("volume_lock_" + position, false);
                                AppPrefs.sharedPreferencesEditor.commit();
                                return;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                            throw null;
                        }
                        Context context = adapter.context;
                        MaterialAlertDialogBuilder builder = context != null ? new MaterialAlertDialogBuilder(context) : null;
                        if (builder != null) {
                            builder.setTitle(2131886378);
                            builder.setMessage(2131886217);
                            // The positive button opens the notification policy access settings
                            // through PolicyAccessClickListener.
                            builder.setPositiveButton(2131886262, new PolicyAccessClickListener(context));
                        }
                        // The checkbox stays unchecked and nothing is saved; the user has to grant
                        // access and click again.
                        AlertDialog dialog = builder != null ? builder.show() : null;
                        if (dialog != null) {
                            TextView textView = (TextView) dialog.findViewById(2131296332);
                            if (textView != null) {
                                // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the title is set to
                                // 20sp.
                                textView.setTextSize(2, 20.0f);
                            }
                        }
                        if (dialog != null) {
                            // Touches outside the dialog don't dismiss it.
                            dialog.setCanceledOnTouchOutside(false);
                            return;
                        }
                        return;
                    }
                }
            }
            if (checkBox != null) {
                checkBox.setChecked(!checkBox.isChecked());
            }
            // With no checkbox there is no state to read, so nothing is saved.
            if (checkBox == null) {
                return;
            }
            boolean isChecked = checkBox.isChecked();
            if (AppPrefs.sharedPreferencesEditor != null) {
                AppPrefs.sharedPreferencesEditor.putBoolean("volume_lock_" + position, isChecked);
                AppPrefs.sharedPreferencesEditor.commit();
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
            throw null;
        }
    }
}
