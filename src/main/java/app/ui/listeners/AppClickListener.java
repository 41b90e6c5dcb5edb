/*
 * Routes clicks for several screens through one listener class. The constructor fixes a kind code
 * and a target object. onClick casts the target to the type that kind expects and runs that
 * screen's action. Kind 0 mails the log from the log viewer, 1 closes the main screen, 2 opens the
 * effect-apps dialog, and 3 stores privacy_policy_date and moves on to the main screen. Any other
 * kind dismisses a bottom sheet.
 */
package app.ui.listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.activities.LogViewerActivity;
import com.briviria.volumeman.activities.MainActivity;
import com.briviria.volumeman.activities.MessageActivity;
import prefs.AppPrefs;

public final class AppClickListener implements View.OnClickListener {

    /**
     * Chooses the branch in onClick; the caller must pair each kind with a target of the matching
     * type, or the cast in that branch throws ClassCastException.
     */
    public final int kind;
    public final Object target;
    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                LogViewerActivity activity = (LogViewerActivity) this.target;
                // Send the collected log by e-mail
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(Uri.parse("mailto:feedback@mail.example"));
                intent.putExtra("android.intent.extra.SUBJECT",
                        "[" + activity.getString(2131886207) + "] " + activity.getString(2131886127));
                intent.putExtra("android.intent.extra.TEXT", activity.logSummary);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MyApplication.AppServices.onActivityNotFound(activity);
                }
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.target;
                activity.finish();
                return;
            }
            case 2: {
                // This branch accepts any Context, not only an activity.
                Context context = (Context) this.target;
                // Opens the dialog of the other audio-effect apps, with its "don't show again" toggle.
                MainActivity.Companion.showAppsDialog(context, true, MainActivity.Companion.getEffectPanelApps(context));
                return;
            }
            case 3: {
                MessageActivity activity = (MessageActivity) this.target;
                SharedPreferences.Editor editor = AppPrefs.sharedPreferencesEditor;
                // Writes a fixed integer under privacy_policy_date; the commit on the next line is
                // synchronous, so the value is stored before MainActivity starts.
                editor.putInt("privacy_policy_date", 20230410);
                AppPrefs.sharedPreferencesEditor.commit();
                activity.startActivity(new Intent(activity, MainActivity.class));
                // Finishing after startActivity takes the message screen off the back stack, so
                // Back from the main screen does not return to it.
                activity.finish();
                return;
            }
            // Every kind other than 0 to 3 lands here, negative values included.
            default: {
                BottomSheetDialog dialog = (BottomSheetDialog) this.target;
                dialog.dismiss();
                return;
            }
        }
    }
    public AppClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
