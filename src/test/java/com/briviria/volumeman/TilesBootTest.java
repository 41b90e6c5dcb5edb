/*
 * Drives quick-settings tile services and the boot broadcast under Robolectric, then checks what
 * they cause: audio calls, stored preferences, started and stopped services, and toasts. Each test
 * first writes flags through the AppPrefs editors and fakes what it needs from the platform, such
 * as a recording AudioManager or the activity manager's list of running services. It then acts on
 * a tile or sends ACTION_BOOT_COMPLETED. Last, it reads the shadow application's queues of started
 * and stopped service intents, in order. setUp runs before every test, so each test starts with no
 * MainActivity instance and with TestSupport.acceptPolicy applied.
 */
package com.briviria.volumeman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.briviria.volumeman.activities.MainActivity;
import com.briviria.volumeman.services.AlarmPanelService;
import com.briviria.volumeman.services.AppService;
import com.briviria.volumeman.services.EqProService;
import com.briviria.volumeman.services.OutputService;
import com.briviria.volumeman.services.RingPanelService;
import com.briviria.volumeman.services.tiles.CallTileService;
import com.briviria.volumeman.services.tiles.EqualizerTileService;
import com.briviria.volumeman.services.tiles.MediaDownTileService;
import com.briviria.volumeman.services.tiles.MediaTileService;
import com.briviria.volumeman.services.tiles.MediaUpTileService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class TilesBootTest {
    private Application app;
    /**
     * Records every startService and stopService call of the application as a queue, which the
     * tests drain one entry at a time with the getNext calls.
     */
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = Shadows.shadowOf(app);
        // MainActivity.instance is static and outlives a single test, so it is cleared before each
        // one.
        MainActivity.instance = null;
        TestSupport.acceptPolicy();
    }

    /**
     * Fakes the activity manager's list of running services. With running true the list holds one
     * entry naming AppService; otherwise it is empty. Code that asks whether AppService runs then
     * gets the answer the test chose.
     */
    private void setAppServiceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, AppService.class);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        Shadows.shadowOf(activityManager).setServices(running ? Collections.singletonList(info) : new ArrayList<>());
    }

    @Test
    public void volumeTilesShowThePanelForTheirStream() {
        List<String> calls = new ArrayList<>();
        // Replaces the shared AudioManager with one that records each adjustStreamVolume call as
        // "stream,direction,flags" and changes no volume, so the order of calls can be compared as
        // strings.
        MyApplication.audioManager = new AudioManager(app) {
            @Override
            public void adjustStreamVolume(int stream, int direction, int flags) {
                calls.add(stream + "," + direction + "," + flags);
            }
        };
        List<Class<? extends TileService>> tiles = List.of(CallTileService.class, MediaTileService.class,
                MediaUpTileService.class, MediaDownTileService.class, AlarmPanelService.class, RingPanelService.class);
        for (Class<? extends TileService> tileClass : tiles) {
            // onStartListening comes before onClick, in the order the system calls them on a bound
            // tile.
            TileService tile = Robolectric.buildService(tileClass).create().get();
            tile.onStartListening();
            tile.onClick();
            // Only classes named ...TileService are checked for an inactive tile; the two panel
            // services are still clicked and must still record their call.
            if (tileClass.getSimpleName().endsWith("TileService")) {
                assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
            }
        }
        int show = AudioManager.FLAG_SHOW_UI, music = AudioManager.STREAM_MUSIC;
        // Expects one call per tile, in list order, each with FLAG_SHOW_UI. Direction 0
        // (ADJUST_SAME) only shows the panel, while the up and down tiles pass 1 and -1. With
        // STREAM_MUSIC = 3 and FLAG_SHOW_UI = 1, the up tile's entry reads "3,1,1".
        assertEquals(List.of(AudioManager.STREAM_VOICE_CALL + ",0," + show, music + ",0," + show, music + ",1," + show,
                music + ",-1," + show, AudioManager.STREAM_ALARM + ",0," + show, AudioManager.STREAM_RING + ",0," + show), calls);
    }

    @Test
    public void equalizerTileTurnsEffectsOffAndBackOn() {
        // Only the equalizer and bass boost are on, so these two flags are what the first click
        // must clear and the second click must restore.
        AppPrefs.sharedPreferencesEditor.putBoolean("equalizer_on", true).putBoolean("fx_bass_boost_on", true)
                .putBoolean("fx_virtualizer_on", false).putBoolean("fx_loudness_enhancer_on", false)
                .putBoolean("fx_preset_reverb_on", false).commit();
        setAppServiceRunning(true);
        EqualizerTileService tile = Robolectric.buildService(EqualizerTileService.class).create().get();
        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        // Drains the first started-service entry so that the later read returns the intent sent by
        // the second click.
        shadowApp.getNextStartedService();

        tile.onClick();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertFalse(AppPrefs.sharedPreferences.getBoolean("equalizer_on", true));
        assertFalse(AppPrefs.sharedPreferences.getBoolean("fx_bass_boost_on", true));
        // With no volume lock on, turning the effects off also stops AppService; in the
        // volume-lock test, nothing is stopped.
        assertEquals(AppService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

        // The service is now reported as not running, so the next click must start AppService
        // again.
        setAppServiceRunning(false);
        tile.onClick();
        Intent started = shadowApp.getNextStartedService();
        assertEquals(AppService.class.getName(), started.getComponent().getClassName());
        // The new intent carries extras only for what was on before the first click, and both
        // flags read true again. The first click therefore kept a record of which effects were on.
        assertTrue(started.getBooleanExtra("mode_eq", false));
        assertTrue(started.getBooleanExtra("mode_fx0", false));
        assertFalse(started.hasExtra("mode_fx1") || started.hasExtra("mode_fx2") || started.hasExtra("mode_fx3"));
        assertTrue(AppPrefs.sharedPreferences.getBoolean("equalizer_on", false));
        assertTrue(AppPrefs.sharedPreferences.getBoolean("fx_bass_boost_on", false));
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
    }

    @Test
    public void equalizerTileKeepsServiceForVolumeLockAndWaitsForPolicy() {
        // With volume_lock_on set, the tile turns the effects off but leaves AppService running,
        // so no stop is queued.
        AppPrefs.sharedPreferencesEditor.putBoolean("volume_lock_on", true).commit();
        setAppServiceRunning(true);
        EqualizerTileService tile = Robolectric.buildService(EqualizerTileService.class).create().get();
        tile.onStartListening();
        tile.onClick();
        assertNull(shadowApp.getNextStoppedService());
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());

        // Sets privacy_policy_date to 0 and clears the queue. A null next start then means the
        // click started no service, and the tile stays inactive.
        AppPrefs.sharedPreferencesEditor.putInt("privacy_policy_date", 0).commit();
        shadowApp.clearStartedServices();
        tile.onClick();
        assertNull(shadowApp.getNextStartedService());
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
    }

    @Test
    public void bootStartsWhatIsOnWithAutoStart() {
        // auto_start lives in the settings store, apart from the effect flags kept in
        // sharedPreferences.
        AppPrefs.settingsEditor.putBoolean("auto_start", true).commit();
        AppPrefs.sharedPreferencesEditor.putBoolean("equalizer_on", false).putBoolean("fx_virtualizer_on", true)
                .putBoolean("output_source_on", true).putBoolean("eq_pro_on", true).commit();
        // Receivers get the broadcast only once the main looper runs, so idleMainLooper must come
        // before the queue is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // Services start in this order: AppService, then OutputService, then EqProService.
        // AppService gets mode_fx1 but no mode_eq, matching fx_virtualizer_on true and
        // equalizer_on false.
        Intent appService = shadowApp.getNextStartedService();
        assertEquals(AppService.class.getName(), appService.getComponent().getClassName());
        assertFalse(appService.hasExtra("mode_eq"));
        assertTrue(appService.getBooleanExtra("mode_fx1", false));
        assertEquals(OutputService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(EqProService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.service_auto_start_success_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootStartsNothingWithoutAutoStart() {
        // With auto_start false, the flags that are on make no difference: no service starts and
        // no toast appears.
        AppPrefs.settingsEditor.putBoolean("auto_start", false).commit();
        AppPrefs.sharedPreferencesEditor.putBoolean("equalizer_on", true).putBoolean("output_source_on", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowApp.getNextStartedService());
        assertNull(ShadowToast.getLatestToast());
    }
}
