/*
 * Answers a choice dialog in one of two modes fixed at construction. In mode 0 the chosen index is
 * a language: it is saved and the app restarts when it differs from the stored one. Any other mode
 * ignores the choice and opens the system screen for notification policy access.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import kotlin.jvm.internal.Intrinsics;

import prefs.AppPrefs;
import stack.ActivityStack;
import app.volume.ui.VolumeAdapter;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    /**
     * Only 0 selects the language branch; every other value reaches the settings branch.
     */
    public final int mode;
    public final Context context;

    public DialogChoiceListener(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (mode) {
            case 0:
                int finalWhich = which;
                Intrinsics.checkNotNullParameter(context, "$it");
                SharedPreferences settings = AppPrefs.settings;
                if (settings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settings");
                    throw null;
                }
                // The index is stored as its decimal string and compared against a default of "0".
                // With nothing saved, picking index 0 counts as unchanged and only dismisses.
                // Picking 2 over a stored "0" saves "2" and restarts.
                if (!Intrinsics.areEqual(String.valueOf(finalWhich), settings.getString("language", "0"))) {
                    SharedPreferences.Editor editor = AppPrefs.settingsEditor;
                    if (editor == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settingsEditor");
                        throw null;
                    }
                    editor.putString("language", String.valueOf(finalWhich)); // putting language choice
                    editor = AppPrefs.settingsEditor;
                    if (editor == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settingsEditor");
                        throw null;
                    }
                    // commit writes synchronously, so the new value is stored before the relaunch
                    // below starts.
                    editor.commit();
                    Intent intent = context.getPackageManager()
                            .getLaunchIntentForPackage(context.getPackageName());
                    if (intent != null)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK); // resetting the activity stack
                    context.startActivity(intent);
                    // After the relaunch, every activity tracked in ActivityStack is finished, not
                    // just the one showing the dialog.
                    ActivityStack.Finisher.finishAll();
                } else {
                    dialog.dismiss();
                }
                break;
            default:
                Integer[] allIconIds = VolumeAdapter.allIconIds;
                Intrinsics.checkNotNullParameter(context, "$it");
                context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)); // displaying setting
        }
    }
}
