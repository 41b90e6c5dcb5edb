/*
 * Saves the version code captured at construction under version_code and commits it whenever the
 * dialog closes, whether by dismiss or cancel.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import prefs.AppPrefs;

public final class VersionDismissListener implements DialogInterface.OnDismissListener {
    public final long versionCode;
    @Override
    public final void onDismiss(DialogInterface it) {
        SharedPreferences.Editor editor = AppPrefs.sharedPreferencesEditor;
        editor.putLong("version_code", this.versionCode);
        AppPrefs.sharedPreferencesEditor.commit();
    }

    public VersionDismissListener(long versionCode) {
        this.versionCode = versionCode;
    }
}
