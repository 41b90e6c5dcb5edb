/*
 * Robolectric tests of MainActivity as a whole: tab titles and the options menu, and the
 * equalizer-tab reset with its undo snackbar. They also cover a theme picked elsewhere, the
 * two-step back exit, the changelog shown once per version, exclude-from-recents, and the services
 * started when the window gains focus. The remaining tests check the list of other apps with audio
 * effect panels and volume broadcasts reaching the visible sliders. Each test prepares state
 * through AppPrefs or Robolectric shadows, drives the activity with its controller or view clicks,
 * and reads back snackbar text, started activities and started or stopped services. The helpers
 * read the snackbar text and pop the next started activity.
 */
package com.briviria.volumeman;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.activities.AboutActivity;
import com.briviria.volumeman.activities.EqProActivity;
import com.briviria.volumeman.activities.MainActivity;
import com.briviria.volumeman.activities.SettingsActivity;
import com.briviria.volumeman.activities.ThemeActivity;
import com.briviria.volumeman.services.AppService;
import com.briviria.volumeman.services.EqProService;
import com.briviria.volumeman.services.OutputService;
import com.briviria.volumeman.ui.volume.VolumeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

import app.volume.ui.EffectsAdapter;
import app.volume.ui.NavigationColors;
import app.volume.ui.VolumeAdapter;
import prefs.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: tabs, menu, back, changelog, effect apps, services on focus, live volumes. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Application context used for string resources, the package manager and system services in
     * every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Looks up the Snackbar's message view by id and returns null when no snackbar is attached, so
     * callers can also detect its absence.
     */
    private static String snackbarText(MainActivity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Pops the next started activity, so each call consumes one; it throws NullPointerException
     * when none was started.
     */
    private String startedActivity(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tabsShowTheirTitlesAndTheMenuOpensTheOtherScreens() {
        MainActivity activity = TestSupport.startMain().get();
        TestSupport.selectTab(activity, R.id.navigation_output);
        // Each tab sets its own action bar title, checked against the string resource after every
        // switch.
        assertEquals(context.getString(R.string.title_equalizer), activity.getSupportActionBar().getTitle().toString());
        TestSupport.selectTab(activity, R.id.navigation_mode);
        assertEquals(context.getString(R.string.title_options), activity.getSupportActionBar().getTitle().toString());
        TestSupport.selectTab(activity, R.id.navigation_volume);
        assertEquals(context.getString(R.string.title_volume), activity.getSupportActionBar().getTitle().toString());

        // onCreateOptionsMenu is called on a fresh MenuBuilder so the items it inflates can be
        // looked up by id; the clicks below go through the activity itself.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.navigation_appearance));
        assertNotNull(menu.findItem(R.id.navigation_settings));
        assertNotNull(menu.findItem(R.id.navigation_about));
        shadowOf(activity).clickMenuItem(R.id.navigation_appearance);
        assertEquals(ThemeActivity.class.getName(), startedActivity(activity));
        shadowOf(activity).clickMenuItem(R.id.navigation_settings);
        assertEquals(SettingsActivity.class.getName(), startedActivity(activity));
        shadowOf(activity).clickMenuItem(R.id.navigation_about);
        assertEquals(AboutActivity.class.getName(), startedActivity(activity));
    }

    @Test
    public void equalizerTabMenuResetsEveryEffectAndUndoPutsThemBack() {
        MainActivity activity = TestSupport.startMain().get();
        // Building the key from getEffectKey keeps it in step with the adapter's naming for effect
        // 0.
        String bassKey = "fx_" + EffectsAdapter.EffectUtils.getEffectKey(0);
        AppPrefs.sharedPreferencesEditor.putBoolean("equalizer_on", true).putInt("equalizer_preset", -1)
                .putBoolean(bassKey + "_on", true).putInt(bassKey + "_value", 500).commit();
        TestSupport.selectTab(activity, R.id.navigation_output);
        assertEquals(1, activity.getMenuMode());

        // On the equalizer tab, menu item 1 resets the equalizer and every effect. It turns them
        // off, sets preset 0 and value 0, stops AppService and shows the effects_reset snackbar.
        shadowOf(activity).clickMenuItem(1);
        ShadowLooper.idleMainLooper();
        assertFalse(AppPrefs.sharedPreferences.getBoolean("equalizer_on", true));
        assertEquals(0, AppPrefs.sharedPreferences.getInt("equalizer_preset", -1));
        assertFalse(EffectsAdapter.EffectUtils.isEffectOn(0));
        assertEquals(0, AppPrefs.sharedPreferences.getInt(bassKey + "_value", -1));
        assertEquals(AppService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(context.getString(R.string.effects_reset), snackbarText(activity));

        // Undo writes back each value saved before the reset and restarts AppService with both the
        // equalizer and effect 0 flags.
        activity.findViewById(R.id.snackbar_action).performClick();
        assertTrue(AppPrefs.sharedPreferences.getBoolean("equalizer_on", false));
        assertEquals(-1, AppPrefs.sharedPreferences.getInt("equalizer_preset", 0));
        assertTrue(EffectsAdapter.EffectUtils.isEffectOn(0));
        assertEquals(500, AppPrefs.sharedPreferences.getInt(bassKey + "_value", -1));
        Intent service = shadowOf(activity).getNextStartedService();
        assertTrue(service.getBooleanExtra("mode_eq", false));
        assertTrue(service.getBooleanExtra("mode_fx0", false));

        // Menu item 2 opens EqProActivity.
        shadowOf(activity).clickMenuItem(2);
        assertEquals(EqProActivity.class.getName(), startedActivity(activity));
    }

    @Test
    public void resetKeepsTheServiceWhileTheVolumeLockNeedsIt() {
        MainActivity activity = TestSupport.startMain().get();
        // With the volume lock on, the reset leaves AppService running, so no stop is queued.
        AppPrefs.sharedPreferencesEditor.putBoolean("volume_lock_on", true).commit();
        TestSupport.selectTab(activity, R.id.navigation_output);
        shadowOf(activity).clickMenuItem(1);
        assertNull(shadowOf(activity).getNextStoppedService());
    }

    @Test
    public void aThemeChosenElsewhereIsTakenOnResume() {
        ActivityController<MainActivity> controller = TestSupport.startMain();
        // themeValues and NAV_COLORS share indexes, so theme 2 should give status bar color 2.
        // Pausing and resuming picks up the changed preference. Idling lets the recreation finish
        // before controller.get returns the new instance.
        int blue = NavigationColors.themeValues[2];
        AppPrefs.sharedPreferencesEditor.putInt("app_theme", blue).commit();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        MainActivity recreated = controller.get();
        assertEquals(blue, recreated.appTheme);
        assertEquals(ContextCompat.getColor(context, NavigationColors.NAV_COLORS[2]), recreated.getWindow().getStatusBarColor());
    }

    @Test
    public void firstBackShowsTheExitSnackbarAndASecondOneFinishes() {
        MainActivity activity = TestSupport.startMain().get();
        // The first back only shows the exit snackbar; the second finishes the activity at once,
        // without idling the looper.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertEquals(context.getString(R.string.press_back_again_to_exit), snackbarText(activity));
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitActionOfTheSnackbarFinishes() {
        MainActivity activity = TestSupport.startMain().get();
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        // The snackbar's action finishes the activity as a second back would.
        activity.findViewById(R.id.snackbar_action).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changelogShowsOnceForANewVersion() {
        // With the policy accepted and no stored version_code, setup shows the changelog, and
        // dismissing it stores the installed version code.
        TestSupport.acceptPolicy();
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.title_changelog), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(MyApplication.packageInfo.getLongVersionCode(), AppPrefs.sharedPreferences.getLong("version_code", 0));
        assertTrue(MyApplication.packageInfo.getLongVersionCode() > 1);

        // Clearing Robolectric's dialog record makes a null result prove that the second launch,
        // with the version already stored, showed no dialog.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void excludeFromRecentsIsAppliedToTheTask() {
        // A shadow app task stands in for the activity's task so the exclude flag can be read
        // back.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));
        // exclude_from_recents lives in the settings preferences, not the ones used for effect
        // state.
        AppPrefs.settingsEditor.putBoolean("exclude_from_recents", true).commit();
        TestSupport.startMain();
        assertTrue(shadowOf(task).isExcludedFromRecents());
    }

    @Test
    public void focusStartsTheServicesThatAreOnBehindTheIntegrityCheck() {
        ActivityController<MainActivity> controller = TestSupport.startMain();
        // Preferences are committed after start but before focus, since focus is what reads them.
        // Effect 2 on gives mode_fx2, and bass boost, effect 0, stays off, so its extra is absent.
        AppPrefs.sharedPreferencesEditor.putBoolean("equalizer_on", true)
                .putBoolean("fx_" + EffectsAdapter.EffectUtils.getEffectKey(2) + "_on", true)
                .putBoolean("output_source_on", true).putBoolean("eq_pro_on", true).commit();
        controller.windowFocusChanged(true);
        // The integrity check ran first: this build is not signed with the app's key.
        assertTrue(controller.get().isFinishing());
        Intent appService = shadowOf(controller.get()).getNextStartedService();
        assertEquals(AppService.class.getName(), appService.getComponent().getClassName());
        assertTrue(appService.getBooleanExtra("mode_eq", false));
        assertTrue(appService.getBooleanExtra("mode_fx2", false));
        assertFalse(appService.hasExtra("mode_fx0"));
        // Starts are queued in order: AppService, then OutputService, then EqProService.
        assertEquals(OutputService.class.getName(), shadowOf(controller.get()).getNextStartedService().getComponent().getClassName());
        assertEquals(EqProService.class.getName(), shadowOf(controller.get()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void focusStartsNoServiceWhenNothingIsOn() {
        // Fresh preferences leave every feature off, so focus starts nothing.
        ActivityController<MainActivity> controller = TestSupport.startMain();
        controller.windowFocusChanged(true);
        assertNull(shadowOf(controller.get()).getNextStartedService());
    }

    /**
     * Installs a package, skipping this app, which is already installed. It then registers one
     * more activity answering the audio effect control panel intent, so each call adds one entry
     * to that intent's results.
     */
    private void addEffectPanelApp(String packageName) {
        if (!packageName.equals(context.getPackageName())) {
            PackageInfo app = new PackageInfo();
            app.packageName = packageName;
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = packageName;
            shadowOf(context.getPackageManager()).installPackage(app);
        }
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Panel";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL"), info);
    }

    @Test
    public void effectPanelAppsLeaveOutThisAppsOwnEntry() {
        addEffectPanelApp(context.getPackageName());
        addEffectPanelApp("org.example.effects");
        // getEffectPanelApps drops this app's own entry and keeps the other package.
        List<ResolveInfo> apps = MainActivity.Companion.getEffectPanelApps(context);
        assertEquals(1, apps.size());
        assertEquals("org.example.effects", apps.get(0).activityInfo.packageName);
    }

    @Test
    public void otherEffectAppsAreOfferedAndListedInTheAppsDialog() {
        addEffectPanelApp("org.example.effects");
        ActivityController<MainActivity> controller = TestSupport.startMain();
        MainActivity activity = controller.get();
        // Focus with another effect app present shows the third_apps_desc snackbar, whose action
        // opens the apps dialog.
        controller.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.third_apps_desc), snackbarText(activity));

        activity.findViewById(R.id.snackbar_action).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        // Measuring and laying out by hand makes the RecyclerView in the dialog create its child
        // rows so they can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView packageName = list.getChildAt(0).findViewById(R.id.app_package);
        assertEquals("org.example.effects", packageName.getText().toString());
        // Tapping a row opens the system app details screen for that package, addressed by a
        // package: URI.
        list.getChildAt(0).findViewById(R.id.app_item).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:org.example.effects", details.getDataString());

        ((CheckBox) dialog.findViewById(R.id.check_toggle)).setChecked(true);
        // Checking the dialog's toggle turns show_third_apps_dialog off straight away.
        assertFalse(AppPrefs.sharedPreferences.getBoolean("show_third_apps_dialog", true));
    }

    @Test
    public void volumeBroadcastsMoveTheSlidersOfTheScrolledListToTheirStreams() {
        MainActivity activity = TestSupport.startMain().get();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Scrolling to the last row makes the first visible child a later adapter position, so
        // rows can no longer be matched to streams by child index.
        RecyclerView rows = VolumeFragment.volumeList;
        rows.scrollToPosition(VolumeAdapter.activeStreamTypes.length - 1);
        ShadowLooper.idleMainLooper();
        int first = rows.getChildAdapterPosition(rows.getChildAt(0));
        assertTrue(first > 0);
        // The first visible row's stream changes, while the stream above it keeps the level that
        // row shows.
        SeekBar firstBar = rows.getChildAt(0).findViewById(R.id.seek_bar_volume);
        audioManager.setStreamVolume(VolumeAdapter.activeStreamTypes[0], firstBar.getProgress(), 0);
        audioManager.setStreamVolume(VolumeAdapter.activeStreamTypes[first], firstBar.getProgress() + 2, 0);
        // After the broadcast, each visible row's slider must show the volume of the stream at its
        // own adapter position in activeStreamTypes.
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < rows.getChildCount(); i++) {
            int stream = VolumeAdapter.activeStreamTypes[rows.getChildAdapterPosition(rows.getChildAt(i))];
            assertEquals(audioManager.getStreamVolume(stream), ((SeekBar) rows.getChildAt(i).findViewById(R.id.seek_bar_volume)).getProgress());
        }
    }
}
