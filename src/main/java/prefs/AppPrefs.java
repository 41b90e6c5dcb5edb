package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's preferences holder. {@code settings} are the values of the settings screen (the
 * default preferences that its PreferenceFragment writes); {@code sharedPreferences} hold the
 * app's own state. MyApplication sets both up when the process starts.
 */
public final class AppPrefs {
    public static SharedPreferences settings;
    public static SharedPreferences.Editor settingsEditor;
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor sharedPreferencesEditor;

    private AppPrefs() {
    }

    /**
     * Must run before any other use; all four fields are null until then.
     */
    public static void init(Context context) {
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor is shared per file: writes from anywhere pile up in it until commit or apply
        // is called.
        settingsEditor = settings.edit();
        sharedPreferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        sharedPreferencesEditor = sharedPreferences.edit();
    }
}
