/*
 * Robolectric tests that drive EQ Pro as a user would and check three places for each change: the
 * stored preferences, the DynamicsProcessing object that EqProActivity keeps in static fields, and
 * the EqProService start and stop requests that the shadow application records. The screen tests
 * open EqProActivity from the main screen's menu, clear the service log, and then use switches,
 * seek bars and the value sheet; the service and tile tests work from preferences stored
 * beforehand. One test swaps the DynamicsProcessing constructor for one that throws, to check the
 * screen without the effect.
 */
package com.briviria.volumeman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.DynamicsProcessing;
import android.service.quicksettings.Tile;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.activities.EqProActivity;
import com.briviria.volumeman.activities.MainActivity;
import com.briviria.volumeman.services.EqProService;
import com.briviria.volumeman.services.tiles.EqProTileService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class EqProTest {
    /**
     * The Robolectric application of the running test; its shadow records service starts and
     * stops.
     */
    private Application app;

    /** A device without the DynamicsProcessing effect. */
    @Implements(DynamicsProcessing.class)
    public static class ShadowMissingDynamicsProcessing {
        /**
         * Robolectric runs this instead of the three-argument constructor, so creating the effect
         * fails as it does on a device that lacks it.
         */
        @Implementation
        protected void __constructor__(int priority, int audioSession, DynamicsProcessing.Config config) {
            throw new UnsupportedOperationException("no dynamics processing");
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The effect stages are static and outlive a test, as they outlive a screen.
        EqProActivity.dynamicsProcessing = null;
        EqProActivity.instance = null;
        EqProActivity.active = false;
        // All bandCount post-EQ bands, the single pre-EQ band and the limiter's post gain go back
        // to 0 dB, the flat state each test starts from.
        for (int i = 0; i < EqProActivity.bandCount; i++) EqProActivity.postEq.getBand(i).setGain(0f);
        EqProActivity.preEq.getBand(0).setGain(0f);
        EqProActivity.limiter.setPostGain(0f);
    }

    /** Opens EQ Pro as a user does: main screen, Equalizer tab, menu item 2. */
    private EqProActivity openEqPro() {
        MainActivity main = TestSupport.startMain().get();
        TestSupport.selectTab(main, R.id.navigation_output);
        Menu menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        // The menu is built by hand so that item 2 can be checked for before the click.
        assertNotNull(menu.findItem(2));
        assertTrue(shadowOf(main).clickMenuItem(2));
        // The click only records the intent; the activity is built from that intent below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EqProActivity.class.getName(), intent.getComponent().getClassName());
        // Services that the main screen started are dropped, so nextService sees only what EQ Pro
        // starts or stops.
        shadowOf(app).clearStartedServices();
        return Robolectric.buildActivity(EqProActivity.class, intent).setup().get();
    }

    /**
     * Clicking a value label opens its input sheet; idling the main looper lets the dialog show
     * before it is fetched.
     */
    private Dialog sheetOf(View valueView) {
        valueView.performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Takes the next recorded start or stop off the shadow's queue and returns the service's class
     * name, or null when none is left.
     */
    private String nextService(boolean started) {
        Intent intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * ServiceState.isRunning matches class names from getRunningServices, so this list decides
     * whether EqProService counts as running.
     */
    private void setEqProServiceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, EqProService.class);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    @Test
    public void equalizerSwitchAndPresets() {
        EqProActivity activity = openEqPro();
        DynamicsProcessing dp = EqProActivity.dynamicsProcessing;
        assertNotNull(dp);
        // Switching on stores eq_pro_on, starts EqProService and enables the preset button.
        activity.findViewById(R.id.switch_eq_pro).performClick();
        assertTrue(AppPrefs.sharedPreferences.getBoolean("eq_pro_on", false));
        assertEquals(EqProService.class.getName(), nextService(true));
        assertTrue(activity.getBtnEqPreset().isEnabled());

        activity.getBtnEqPreset().performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The list holds every preset row plus one Custom entry at the end.
        assertEquals(EqProActivity.presetBands.length + 1, list.getCount());
        shadowOf(list).performItemClick(5);
        ShadowLooper.idleMainLooper();
        assertEquals(5, AppPrefs.sharedPreferences.getInt("pro_preset_index", 0));
        assertEquals(list.getItemAtPosition(5), activity.getBtnEqPreset().getText().toString());
        // Every band gets the preset, on the effect and on its row, though not all rows fit the screen.
        RecyclerView bands = activity.findViewById(R.id.eq_pro_list);
        assertEquals(EqProActivity.bandCount, bands.getChildCount());
        for (int i = 0; i < EqProActivity.bandCount; i++) {
            int level = EqProActivity.presetBands[5][i];
            // Preset levels are hundredths of a dB: a level of 300 gives a 3.0 dB gain on channel
            // 0, band i.
            assertEquals(level / 100f, dp.getPostEqBandByChannelIndex(0, i).getGain(), 0.001f);
            TextView shown = bands.getChildAt(i).findViewById(R.id.equalizer_value);
            // The row text is formatGain of the level shifted by 1500, the midpoint of the band
            // bar.
            assertEquals(EqProActivity.formatGain(level + 1500), shown.getText().toString());
        }

        activity.findViewById(R.id.switch_eq_pro).performClick();
        assertFalse(AppPrefs.sharedPreferences.getBoolean("eq_pro_on", true));
        // Switching off sets the band gains back to 0 dB, checked here on band 1, and stops the
        // service.
        assertEquals(0f, dp.getPostEqBandByChannelIndex(0, 1).getGain(), 0.001f);
        assertEquals(EqProService.class.getName(), nextService(false));
    }

    @Test
    @Config(qualifiers = "de")
    public void bandSliderAndGainSheet() {
        AppPrefs.sharedPreferencesEditor.putBoolean("eq_pro_on", true).commit();
        EqProActivity activity = openEqPro();
        RecyclerView bands = activity.findViewById(R.id.eq_pro_list);
        View band = bands.getChildAt(0);
        SeekBar bar = band.findViewById(R.id.seek_bar_equalizer);
        // The band bar spans 0 to 3000, hundredths of a dB from -15 to +15 around 1500.
        assertEquals(3000, bar.getMax());
        // Position 2000 is (2000 - 1500) / 100 = 5 dB; moving a bar switches the preset to Custom,
        // stored as index presetBands.length.
        bar.setProgress(2000);
        assertEquals(EqProActivity.presetBands.length, AppPrefs.sharedPreferences.getInt("pro_preset_index", 0));
        assertEquals(5f, AppPrefs.sharedPreferences.getFloat("pro_band_level_0", 0f), 0.001f);
        assertEquals("Custom", activity.getBtnEqPreset().getText().toString());
        assertEquals(5f, EqProActivity.dynamicsProcessing.getPostEqBandByChannelIndex(0, 0).getGain(), 0.001f);

        Dialog sheet = sheetOf(band.findViewById(R.id.equalizer_value));
        EditText value = sheet.findViewById(R.id.custom_value);
        // Under the German locale the sheet still shows one decimal with a point.
        assertEquals("5.0", value.getText().toString());
        click(sheet, R.id.btn_custom_down);
        // Each down step is 0.1 dB, so 5.0 becomes 4.9.
        assertEquals("4.9", value.getText().toString());
        click(sheet, R.id.btn_custom_ok);
        // OK writes 4.9 dB back as position 4.9 * 100 + 1500 = 1990 and closes the sheet.
        assertEquals(1990, bar.getProgress());
        assertFalse(sheet.isShowing());

        sheet = sheetOf(band.findViewById(R.id.equalizer_value));
        ((EditText) sheet.findViewById(R.id.custom_value)).setText("x");
        click(sheet, R.id.btn_custom_ok);
        // Text that is not a number shows invalid_value_message and leaves the bar at 1990.
        assertEquals(app.getString(R.string.invalid_value_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1990, bar.getProgress());
    }

    @Test
    public void bassBoostSwitchSliderAndSheet() {
        // A maximum of 10 makes the bass bar 1000 steps of 0.01 dB, shown as a percent of that
        // maximum.
        AppPrefs.settingsEditor.putFloat("bass_boost_max_gain", 10f).commit();
        EqProActivity activity = openEqPro();
        activity.findViewById(R.id.switch_bass_boost_pro).performClick();
        assertTrue(AppPrefs.sharedPreferences.getBoolean("bass_boost_pro_on", false));
        assertEquals(EqProService.class.getName(), nextService(true));
        SeekBar bar = activity.findViewById(R.id.seek_bar_bass_boost_pro);
        TextView value = activity.findViewById(R.id.value_bass_boost_pro);
        assertEquals(1000, bar.getMax());
        // 250 of 1000 is 25.0% of 10 dB, a 2.5 dB gain on the one pre-EQ band.
        bar.setProgress(250);
        assertEquals("+25.0%", value.getText().toString());
        assertEquals(2.5f, EqProActivity.dynamicsProcessing.getPreEqBandByChannelIndex(0, 0).getGain(), 0.001f);

        Dialog sheet = sheetOf(value);
        ((EditText) sheet.findViewById(R.id.custom_value)).setText("40");
        click(sheet, R.id.btn_custom_ok);
        // 40% of 10 dB is 4 dB, so the bar moves to 400 and 4 is stored.
        assertEquals(400, bar.getProgress());
        assertEquals(4f, AppPrefs.sharedPreferences.getFloat("bass_boost_pro_band_level", 0f), 0.001f);

        activity.findViewById(R.id.switch_bass_boost_pro).performClick();
        // Switching off zeroes the pre-EQ gain and stops the service.
        assertEquals(0f, EqProActivity.dynamicsProcessing.getPreEqBandByChannelIndex(0, 0).getGain(), 0.001f);
        assertEquals(EqProService.class.getName(), nextService(false));
    }

    @Test
    public void loudnessSwitchSliderAndSheet() {
        // Minimum -10 and maximum 20 span 30 dB, so the loudness bar has 3000 steps of 0.01 dB
        // starting at -10.
        AppPrefs.settingsEditor.putFloat("loudness_pro_min_value", -10f).putFloat("loudness_pro_max_value", 20f).commit();
        EqProActivity activity = openEqPro();
        activity.findViewById(R.id.switch_loudness_pro).performClick();
        assertTrue(AppPrefs.sharedPreferences.getBoolean("loudness_pro_on", false));
        SeekBar bar = activity.findViewById(R.id.seek_bar_loudness_pro);
        TextView value = activity.findViewById(R.id.value_loudness_pro);
        assertEquals(3000, bar.getMax());
        // Position 1500 is -10 + 15 = +5.0 dB, set as the limiter's post gain.
        bar.setProgress(1500);
        assertEquals("+5.0dB", value.getText().toString());
        assertEquals(5f, EqProActivity.dynamicsProcessing.getLimiterByChannelIndex(0).getPostGain(), 0.001f);

        Dialog sheet = sheetOf(value);
        EditText input = sheet.findViewById(R.id.custom_value);
        input.setText("-2.5");
        // Up from -2.5 adds 0.1 dB, giving -2.4.
        click(sheet, R.id.btn_custom_up);
        assertEquals("-2.4", input.getText().toString());
        click(sheet, R.id.btn_custom_ok);
        // (-2.4 - (-10)) * 100 = 760.
        assertEquals(760, bar.getProgress());
        assertEquals("-2.4dB", value.getText().toString());
    }

    @Test
    public void resetClearsEverythingAndReopens() {
        // Every effect is stored as on with non-zero values, so the reset has something to clear.
        AppPrefs.sharedPreferencesEditor.putBoolean("eq_pro_on", true).putInt("pro_preset_index", 7)
                .putBoolean("bass_boost_pro_on", true).putFloat("bass_boost_pro_band_level", 5f)
                .putBoolean("loudness_pro_on", true).putFloat("loudness_pro_level", 4f).commit();
        EqProActivity activity = openEqPro();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_reset_eq));
        // Reset turns every effect off, puts the preset back to index 0 and the loudness level to
        // 0, and stops the service.
        assertFalse(EqProActivity.EqProPrefs.isAnyEffectOn());
        assertEquals(0, AppPrefs.sharedPreferences.getInt("pro_preset_index", -1));
        assertEquals(0f, EqProActivity.EqProPrefs.getLoudnessLevel(), 0.001f);
        assertEquals(EqProService.class.getName(), nextService(false));
        assertEquals(app.getString(R.string.all_reset_success), ShadowToast.getTextOfLatestToast());
        // The screen finishes and starts itself again from its own intent.
        assertTrue(activity.isFinishing());
        assertEquals(EqProActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceAppliesStoredValuesAndWorksAfterARestart() {
        // Preset index presetBands.length is Custom, so the service takes band levels from
        // pro_band_level_N; only band 2 is set here.
        AppPrefs.sharedPreferencesEditor.putBoolean("eq_pro_on", true).putInt("pro_preset_index", EqProActivity.presetBands.length)
                .putFloat("pro_band_level_2", 4.5f).putBoolean("bass_boost_pro_on", true)
                .putFloat("bass_boost_pro_band_level", 6f).putBoolean("loudness_pro_on", true)
                .putFloat("loudness_pro_level", 3f).commit();
        // Built without any screen, so the service alone must create the effect and apply the
        // stored values.
        ServiceController<EqProService> controller = Robolectric.buildService(EqProService.class).create().startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // The service runs in the foreground under notification id 3, and tapping its notification
        // opens EQ Pro.
        assertEquals(3, shadowOf(controller.get()).getLastForegroundNotificationId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EqProActivity.class.getName(), tap.getComponent().getClassName());
        DynamicsProcessing dp = EqProActivity.dynamicsProcessing;
        // Session 0 is the global output mix.
        assertEquals(0, ((ShadowAudioEffect) Shadow.extract(dp)).getAudioSession());
        assertTrue(dp.getEnabled());
        assertEquals(4.5f, dp.getPostEqBandByChannelIndex(0, 2).getGain(), 0.001f);
        assertEquals(6f, dp.getPreEqBandByChannelIndex(0, 0).getGain(), 0.001f);
        // The bass stage's pre-EQ band has an 80 Hz cutoff.
        assertEquals(80f, dp.getPreEqBandByChannelIndex(0, 0).getCutoffFrequency(), 0.001f);
        assertEquals(3f, dp.getLimiterByChannelIndex(0).getPostGain(), 0.001f);

        controller.destroy();
        // Destroying the service releases the effect, so the shadow no longer lists it.
        assertFalse(ShadowAudioEffect.getAudioEffects().contains(dp));
        controller = Robolectric.buildService(EqProService.class).create().startCommand(0, 2);
        DynamicsProcessing again = EqProActivity.dynamicsProcessing;
        // A second start creates a new effect and applies the same stored values to it.
        assertNotSame(dp, again);
        assertTrue(again.getEnabled());
        assertEquals(4.5f, again.getPostEqBandByChannelIndex(0, 2).getGain(), 0.001f);

        // A later start command with the equalizer stored as off disables the post-EQ stage but
        // leaves the limiter enabled, as loudness is still stored as on.
        AppPrefs.sharedPreferencesEditor.putBoolean("eq_pro_on", false).commit();
        controller.startCommand(0, 3);
        assertFalse(again.getPostEqByChannelIndex(0).isEnabled());
        assertTrue(again.getLimiterByChannelIndex(0).isEnabled());
    }

    @Test
    public void tileTurnsEffectsOffAndBackOn() {
        TestSupport.acceptPolicy();
        AppPrefs.sharedPreferencesEditor.putBoolean("eq_pro_on", true).putBoolean("bass_boost_pro_on", false).putBoolean("loudness_pro_on", true).commit();
        ActivityController<EqProActivity> screen = Robolectric.buildActivity(EqProActivity.class).setup();
        // The tile sees the service as running, so it shows as active.
        setEqProServiceRunning(true);
        EqProTileService tile = Robolectric.buildService(EqProTileService.class).create().get();
        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        // Earlier start records are dropped, so the tile's own start is the next one read.
        shadowOf(app).clearStartedServices();

        // A tap while active turns every effect off, stops the service and restarts the visible
        // screen.
        tile.onClick();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertFalse(EqProActivity.EqProPrefs.isAnyEffectOn());
        assertEquals(EqProService.class.getName(), nextService(false));
        assertTrue(screen.get().isFinishing());
        assertEquals(EqProActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());

        // A screen that is created and then stopped, so it is no longer in the foreground.
        EqProActivity hidden = Robolectric.buildActivity(EqProActivity.class).setup().stop().get();
        setEqProServiceRunning(false);
        // With the service not running, a tap turns the effects back on: the equalizer and
        // loudness return, while the bass boost that was off before stays off.
        tile.onClick();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        assertEquals(EqProService.class.getName(), nextService(true));
        assertTrue(AppPrefs.sharedPreferences.getBoolean("eq_pro_on", false));
        assertFalse(AppPrefs.sharedPreferences.getBoolean("bass_boost_pro_on", true));
        assertTrue(EqProActivity.EqProPrefs.isLoudnessProOn());
        assertTrue(hidden.isFinishing());
        // The stopped screen finishes without starting itself again.
        assertNull(shadowOf(hidden).getNextStartedActivity());
    }

    @Test
    @Config(shadows = ShadowMissingDynamicsProcessing.class)
    public void withoutDynamicsProcessingTheControlsAreOff() {
        // The screen still opens even though creating the effect throws.
        EqProActivity activity = openEqPro();
        // No effect object is kept, every switch is disabled, and the band list and loudness bar
        // are replaced by error views.
        assertNull(EqProActivity.dynamicsProcessing);
        assertFalse(activity.findViewById(R.id.switch_eq_pro).isEnabled());
        assertFalse(activity.findViewById(R.id.switch_bass_boost_pro).isEnabled());
        assertFalse(activity.findViewById(R.id.switch_loudness_pro).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.eq_pro_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.seek_bar_loudness_pro).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.eq_pro_error).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loudness_pro_error).getVisibility());
    }
}
