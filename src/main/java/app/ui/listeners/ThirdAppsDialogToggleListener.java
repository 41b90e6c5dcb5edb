/*
 * Stores the inverse of a checkbox as show_third_apps_dialog. Checking the box stores false and
 * unchecking it stores true. Each change is committed synchronously before the callback returns.
 */
package app.ui.listeners;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import prefs.AppPrefs;

public final class ThirdAppsDialogToggleListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            SharedPreferences.Editor editor = AppPrefs.sharedPreferencesEditor;
            editor.putBoolean("show_third_apps_dialog", false);
            AppPrefs.sharedPreferencesEditor.commit();
            return;
        }
        SharedPreferences.Editor editor = AppPrefs.sharedPreferencesEditor;
        editor.putBoolean("show_third_apps_dialog", true);
        AppPrefs.sharedPreferencesEditor.commit();
    }
}
