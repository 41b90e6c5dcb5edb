/*
 * Opens SettingsActivity the way a user does, from the main screen's options menu, and checks that
 * each preference stores its value where the reader looks and triggers its side effect: a started
 * intent, service, dialog, toast or snackbar. openSettings sets the settings field that
 * nextStarted and shows read, so every test calls it first. Dialog tests take the latest
 * AlertDialog, fill its fields with save, and check that out-of-range input leaves the dialog open
 * with a toast, while valid input closes it and is stored. Robolectric shadows let a test set app
 * tasks, granted access and resolvable effect panels before the tap.
 */
package com.briviria.volumeman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.audiofx.AudioEffect;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

import com.briviria.volumeman.activities.MainActivity;
import com.briviria.volumeman.activities.MessageActivity;
import com.briviria.volumeman.activities.SettingsActivity;
import com.briviria.volumeman.services.OutputService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.volume.ui.NavigationColors;
import prefs.AppPrefs;

/** The Settings screen, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Activity opened by the current test's openSettings; null until that call.
     */
    private SettingsActivity settings;

    /** Starts the app, taps Settings in the options menu and opens the screen it starts. */
    private SettingsActivity.SettingsFragment openSettings() {
        MainActivity main = TestSupport.startMain().get();
        // The menu item's activity start is only recorded, not run, so the screen is built here
        // from that recorded intent.
        shadowOf(main).clickMenuItem(R.id.navigation_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The cast holds only while SettingsActivity places a SettingsFragment in the
        // R.id.settings container.
        return (SettingsActivity.SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private static void tap(SettingsActivity.SettingsFragment fragment, String key) {
        // performClick runs the preference's own toggle or click handler as a tap would, and
        // idling lets posted dialogs and snackbars appear.
        fragment.findPreference(key).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the dialog's fields, in order, and taps Save. */
    private static void save(AlertDialog dialog, int[] fields, String... values) {
        // fields and values pair by index, and values must have at least as many entries as fields
        // or this throws.
        for (int i = 0; i < fields.length; i++) ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        // Validation runs in Save's handler, and a dialog that rejects the input stays showing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String field(AlertDialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(settings).getNextStartedActivity();
    }

    private boolean shows(String text) {
        // Searching from the decor view covers the whole window, so snackbar text outside the
        // fragment is found too.
        return find(settings.getWindow().getDecorView(), text);
    }

    private static boolean find(View view, String text) {
        // Depth-first search that needs a TextView whose whole text equals text; a partial match
        // does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void switchesAndSeekBarsStoreWhereTheirReadersLook() {
        // Registering one app task with the ActivityManager shadow gives exclude_from_recents a
        // task to mark, which is read back at the end.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setAppTasks(Collections.singletonList(task));
        SettingsActivity.SettingsFragment fragment = openSettings();
        // Each tap flips one switch, and each assertion below passes a default opposite to the
        // expected value, so a key that was never written fails.
        tap(fragment, "percentage_mode");
        tap(fragment, "show_all_volumes");
        tap(fragment, "volume_lock_notification");
        tap(fragment, "auto_start");
        tap(fragment, "exclude_from_recents");
        ((SeekBarPreference) fragment.findPreference("card_radius")).setValue(10);
        ((SeekBarPreference) fragment.findPreference("card_elevation")).setValue(5);
        assertFalse(AppPrefs.settings.getBoolean("percentage_mode", true));
        assertTrue(AppPrefs.settings.getBoolean("show_all_volumes", false));
        assertFalse(AppPrefs.settings.getBoolean("volume_lock_notification", true));
        assertTrue(AppPrefs.settings.getBoolean("auto_start", false));
        assertTrue(AppPrefs.settings.getBoolean("exclude_from_recents", false));
        assertTrue(shadowOf(task).isExcludedFromRecents());
        // The getters read what the seek bars wrote, so a key mismatch between preference and
        // reader shows here.
        assertEquals(10, SettingsActivity.SettingsValues.getCardRadius());
        assertEquals(5, SettingsActivity.SettingsValues.getCardElevation());
    }

    @Test
    public void navigationColorRecoloursTheBar() {
        SettingsActivity.SettingsFragment fragment = openSettings();
        tap(fragment, "navigation_color");
        assertTrue(AppPrefs.settings.getBoolean("navigation_color", false));
        // The bar must take the first entry of NavigationColors.NAV_COLORS, resolved against the
        // activity.
        assertEquals(ContextCompat.getColor(settings, NavigationColors.NAV_COLORS[0]),
                settings.getWindow().getNavigationBarColor());
    }

    @Test
    public void receiverModeCompatRestartsTheOutputService() {
        // Output on and output_mode 1 are stored before Settings opens; this is the state in which
        // the handler is expected to restart OutputService.
        AppPrefs.sharedPreferencesEditor.putBoolean("output_source_on", true).putInt("output_mode", 1).commit();
        SettingsActivity.SettingsFragment fragment = openSettings();
        // Clearing the services started while opening leaves only the one this call starts for
        // getNextStartedService.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // The language preference's click listener is taken and called with receiver_mode_compat,
        // so one listener serves both and chooses its branch by the preference it gets.
        Preference.OnPreferenceClickListener listener = fragment.findPreference("language").getOnPreferenceClickListener();
        listener.onPreferenceClick(fragment.findPreference("receiver_mode_compat"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OutputService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void languageChoiceIsStoredAndRestartsTheApp() {
        SettingsActivity.SettingsFragment fragment = openSettings();
        assertEquals("System default", fragment.findPreference("language").getSummary().toString());
        tap(fragment, "language");
        // Position 2 is stored as the string "2", and the restarted MainActivity resolves it to a
        // locale whose language is zh.
        dialog().getListView().performItemClick(null, 2, 2);
        assertEquals("2", AppPrefs.settings.getString("language", "0"));
        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK on the restart intent drops the old activities, and Settings finishes itself
        // as well.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
        Activity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("zh", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void loudnessRangesOpenPrefilledAndKeepTheirBounds() {
        SettingsActivity.SettingsFragment fragment = openSettings();
        int[] fields = {R.id.minimumValue, R.id.maximumValue};
        tap(fragment, "loudness_range");
        AlertDialog dialog = dialog();
        // The dialog opens with the current bounds, -15 and 15 before anything is saved.
        assertEquals("-15", field(dialog, R.id.minimumValue));
        assertEquals("15", field(dialog, R.id.maximumValue));
        // 0 to 20 is rejected with toastText_2 and the dialog stays open; -20 to 30 is then
        // accepted and closes it.
        save(dialog, fields, "0", "20");
        assertEquals(settings.getString(R.string.toastText_2), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        save(dialog, fields, "-20", "30");
        assertFalse(dialog.isShowing());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The stored bounds are the typed numbers times 100: -20 becomes -2000 and 30 becomes
        // 3000.
        assertEquals(-2000, SettingsActivity.SettingsValues.getLoudnessMinValue());
        assertEquals(3000, SettingsActivity.SettingsValues.getLoudnessMaxValue());

        tap(fragment, "loudness_range_pro");
        dialog = dialog();
        assertEquals("-25", field(dialog, R.id.minimumValue));
        // -101 falls outside the pro range, while -100 and 100 are accepted and stored as floats
        // without scaling, so both ends are inclusive.
        save(dialog, fields, "-101", "10");
        assertTrue(dialog.isShowing());
        save(dialog, fields, "-100", "100");
        assertFalse(dialog.isShowing());
        assertEquals(-100f, AppPrefs.settings.getFloat("loudness_pro_min_value", 0f), 0f);
        assertEquals(100f, AppPrefs.settings.getFloat("loudness_pro_max_value", 0f), 0f);
    }

    @Test
    public void bassBoostValuesOpenPrefilledAndKeepTheirRanges() {
        SettingsActivity.SettingsFragment fragment = openSettings();
        int[] fields = {R.id.progressValue};
        tap(fragment, "bass_boost_frequency");
        AlertDialog dialog = dialog();
        assertEquals("80", field(dialog, R.id.progressValue));
        // 30 is below the range, and the toast names its bounds as 31~500; 500, the top, is
        // accepted and closes the dialog.
        save(dialog, fields, "30");
        assertEquals(settings.getString(R.string.range) + "31~500", ShadowToast.getTextOfLatestToast());
        save(dialog, fields, "500");
        assertFalse(dialog.isShowing());
        assertEquals(500f, AppPrefs.settings.getFloat("bass_boost_frequency", 0f), 0f);

        tap(fragment, "bass_boost_max_gain");
        dialog = dialog();
        assertEquals("15", field(dialog, R.id.progressValue));
        // 31 is above what max gain accepts, so the dialog stays open; 1 is accepted with the
        // Saved toast.
        save(dialog, fields, "31");
        assertTrue(dialog.isShowing());
        save(dialog, fields, "1");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1f, AppPrefs.settings.getFloat("bass_boost_max_gain", 0f), 0f);
    }

    @Test
    public void systemPagesOpenOrSayAccessIsGiven() {
        SettingsActivity.SettingsFragment fragment = openSettings();
        // The notification page intent must name this package, or the system page would not know
        // which app to show.
        tap(fragment, "notification_page");
        Intent page = nextStarted();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, page.getAction());
        assertEquals(settings.getPackageName(), page.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        tap(fragment, "do_not_disturb_access");
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextStarted().getAction());
        tap(fragment, "disable_battery_optimization");
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, nextStarted().getAction());

        // Once access is granted, the tap starts nothing and shows req_message_part_2 in a
        // snackbar instead.
        shadowOf(MyApplication.notificationManager).setNotificationPolicyAccessGranted(true);
        tap(fragment, "do_not_disturb_access");
        assertNull(nextStarted());
        assertTrue(shows(settings.getString(R.string.req_message_part_2)));
    }

    @Test
    public void batteryOptimisationAlreadyOffShowsASnackbar() {
        SettingsActivity.SettingsFragment fragment = openSettings();
        // The same check holds for battery optimisation once the package is marked as ignoring it.
        shadowOf(settings.getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(settings.getPackageName(), true);
        tap(fragment, "disable_battery_optimization");
        assertNull(nextStarted());
        assertTrue(shows(settings.getString(R.string.req_message_part_2)));
    }

    @Test
    public void thirdPartyAppsWithNoneFoundShowASnackbar() {
        SettingsActivity.SettingsFragment fragment = openSettings();
        // With no activity resolving the effect panel intent, third_party_apps shows a snackbar
        // and system_audio_effects_apps shows a toast.
        tap(fragment, "third_party_apps");
        assertTrue(shows(settings.getString(R.string.share_toast_text)));
        tap(fragment, "system_audio_effects_apps");
        assertEquals(settings.getString(R.string.no_audio_effects_apps), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void effectAppsOpenTheAppsDialogAndTheSystemPanel() {
        // One activity resolving ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL is registered before
        // Settings opens, so both preferences find an app.
        ResolveInfo panel = new ResolveInfo();
        panel.activityInfo = new ActivityInfo();
        panel.activityInfo.packageName = "com.example.effects";
        panel.activityInfo.name = "com.example.effects.Panel";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL), panel);
        SettingsActivity.SettingsFragment fragment = openSettings();
        tap(fragment, "third_party_apps");
        AlertDialog apps = dialog();
        assertTrue(apps.isShowing());
        // The apps dialog hides its check_toggle view in this flow.
        assertEquals(View.GONE, apps.findViewById(R.id.check_toggle).getVisibility());
        apps.dismiss();
        tap(fragment, "system_audio_effects_apps");
        assertEquals(settings.getString(R.string.system_audio_effects_apps_tip), ShadowToast.getTextOfLatestToast());
        Intent launched = nextStarted();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, launched.getAction());
        // The panel intent carries audio session 0; -1 as the default shows whether the extra was
        // set at all.
        assertEquals(0, launched.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
    }

    @Test
    public void withdrawingConsentClosesTheAppAndAsksAgainAtTheNextStart() {
        SettingsActivity.SettingsFragment fragment = openSettings();
        tap(fragment, "withdrawal_of_consent");
        // Confirming in the dialog clears consent and closes the app's screens.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // -1 as the default tells a stored 0 apart from a key that is missing.
        assertEquals(0, AppPrefs.sharedPreferences.getInt("privacy_policy_date", -1));
        assertTrue(settings.isFinishing());
        assertTrue(MainActivity.instance.isFinishing());
        // This start skips TestSupport, so with consent cleared the gate sends it to
        // MessageActivity again.
        Activity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent consent = shadowOf(next).getNextStartedActivity();
        assertNotNull(consent);
        assertEquals(MessageActivity.class.getName(), consent.getComponent().getClassName());
    }
}
