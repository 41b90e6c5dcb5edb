/*
 * Checks the options tab's output switch and mode list, and what OutputService does to the
 * shadowed AudioManager, sensors and power manager. Preferences written before
 * TestSupport.startMain choose the state each test begins in. The rows come from the RecyclerView
 * kept in OptionsFragment.OutputListHolder after a forced layout. Robolectric only queues started
 * services, so OutputService is built by hand and the main looper is idled for its queued work.
 * Empty while loops drain the started-service queue first, so the next poll sees only the start
 * caused by the action under test.
 */
package com.briviria.volumeman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.activities.MainActivity;
import com.briviria.volumeman.services.OutputService;
import com.briviria.volumeman.ui.options.OptionsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import prefs.AppPrefs;

/** The options tab's output mode and OutputService, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class OutputModeTest {
    private Application app;
    /**
     * Set only by openOptions. Tests that call TestSupport.startMain directly leave it unset.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the app and opens the options tab. */
    private RecyclerView openOptions() {
        activity = TestSupport.startMain().get();
        TestSupport.selectTab(activity, R.id.navigation_mode);
        // The list is taken from the static holder rather than by id. Its height is capped with
        // AT_MOST so the rows size to their content, and the layout pass creates the children that
        // name and marked read.
        RecyclerView list = OptionsFragment.OutputListHolder.getOutputList();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    private SwitchCompat outputSwitch() {
        return activity.findViewById(R.id.switch_output);
    }

    /**
     * The row is a child index, which matches the adapter position only while the list is
     * unscrolled.
     */
    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.output_name)).getText().toString();
    }

    private static boolean marked(RecyclerView list, int row) {
        return ((RadioButton) list.getChildAt(row).findViewById(R.id.output_radio_btn)).isChecked();
    }

    /**
     * Each call removes the intent it returns, so repeated calls walk through the queue until it
     * yields null.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedService();
    }

    private ServiceController<OutputService> runService() {
        // The service is built without an intent, then the looper is idled so work the service
        // queued in create or startCommand runs before assertions.
        ServiceController<OutputService> service = Robolectric.buildService(OutputService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return service;
    }

    /**
     * Returns null when no snackbar text view is in the decor view, so a test expecting text fails
     * on the equality check rather than with an exception.
     */
    private String shownSnackbar() {
        ShadowLooper.idleMainLooper();
        TextView text = activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void outputSwitchStartsServiceAndShowsList() {
        RecyclerView list = openOptions();
        assertEquals(View.GONE, list.getVisibility());
        while (nextStarted() != null) ;
        outputSwitch().setChecked(true);
        assertTrue(AppPrefs.sharedPreferences.getBoolean("output_source_on", false));
        Intent started = nextStarted();
        assertEquals(OutputService.class.getName(), started.getComponent().getClassName());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Output switching turned on", shownSnackbar());

        // The service built from the queued intent must post a foreground notification and keep
        // mPlayer playing on a loop.
        ServiceController<OutputService> service = Robolectric.buildService(OutputService.class, started).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Output switching", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Turned on: sound plays through the normal output or the headphones",
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(service.get().mPlayer.isPlaying());
        assertTrue(service.get().mPlayer.isLooping());

        outputSwitch().setChecked(false);
        assertEquals(OutputService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, list.getVisibility());
        service.destroy();
        // Destroying the service must leave the audio mode back at MODE_NORMAL.
        assertEquals(AudioManager.MODE_NORMAL, MyApplication.audioManager.getMode());
    }

    @Test
    public void outputSwitchReleasesVolumeLocksForAMoment() {
        AppPrefs.sharedPreferencesEditor.putBoolean("volume_lock_on", true).commit();
        openOptions();
        outputSwitch().setChecked(true);
        // Turning output on clears volume_lock_0 at once, and the stored true only returns after
        // 250 ms of looper time. The getBoolean defaults are the opposite of the expected values,
        // so both reads prove a stored value.
        assertFalse(AppPrefs.sharedPreferences.getBoolean("volume_lock_0", true));
        ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(AppPrefs.sharedPreferences.getBoolean("volume_lock_0", false));
    }

    @Test
    public void choosingModeStoresItAndMovesTheMark() {
        AppPrefs.sharedPreferencesEditor.putBoolean("output_source_on", true).commit();
        RecyclerView list = openOptions();
        // With output already on, the list shows 4 rows. Row 0 carries the "(current)" label and
        // the mark.
        assertEquals(4, list.getChildCount());
        assertEquals("Normal or headphones (current)", name(list, 0));
        assertTrue(marked(list, 0));
        assertFalse(marked(list, 2));
        while (nextStarted() != null) ;

        list.getChildAt(2).findViewById(R.id.output_item).performClick();
        assertEquals(2, AppPrefs.sharedPreferences.getInt("output_mode", 0));
        assertEquals(OutputService.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Output mode: Speaker", shownSnackbar());
        // The labels and the mark only move after 250 ms of looper time. Read before that, row 0
        // would still be marked.
        ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("Normal or headphones", name(list, 0));
        assertFalse(marked(list, 0));
        assertEquals("Speaker (current)", name(list, 2));
        assertTrue(marked(list, 2));

        // With mode 2 stored, the running service turns the speakerphone on in
        // MODE_IN_COMMUNICATION, and destroy undoes both.
        ServiceController<OutputService> service = runService();
        assertTrue(MyApplication.audioManager.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, MyApplication.audioManager.getMode());
        service.destroy();
        assertFalse(MyApplication.audioManager.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, MyApplication.audioManager.getMode());
    }

    @Test
    public void rowsIgnoreClicksWhileOutputIsOff() {
        RecyclerView list = openOptions();
        list.getChildAt(1).findViewById(R.id.output_item).performClick();
        // Since the default read here is also 0, the check only proves that no other mode was
        // stored.
        assertEquals(0, AppPrefs.sharedPreferences.getInt("output_mode", 0));
    }

    @Test
    public void earpieceIsPickedAsCommunicationDevice() {
        AudioDeviceInfo earpiece = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build();
        AudioDeviceInfo speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build();
        // The speaker is listed before the earpiece, so mode 1 must pick the earpiece by its type,
        // not by its position.
        shadowOf(MyApplication.audioManager).addAvailableCommunicationDevice(speaker, false);
        shadowOf(MyApplication.audioManager).addAvailableCommunicationDevice(earpiece, false);
        AppPrefs.sharedPreferencesEditor.putBoolean("output_source_on", true).putInt("output_mode", 1).commit();
        TestSupport.startMain();
        OutputService service = runService().get();
        assertEquals(earpiece, MyApplication.audioManager.getCommunicationDevice());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, MyApplication.audioManager.getMode());
        // The service's notification is read from the notification manager under id 2.
        assertEquals("Turned on: sound plays through the earpiece",
                shadowOf(MyApplication.notificationManager).getNotification(2).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(service.mPlayer.isPlaying());
        assertTrue(service.mPlayer.isLooping());
    }

    @Test
    public void compatSettingUsesCallModeBelowApi31() {
        AppPrefs.sharedPreferencesEditor.putBoolean("output_source_on", true).putInt("output_mode", 1).commit();
        // The compat switch lives in the settings preferences, not the shared preferences that
        // hold the mode.
        AppPrefs.settingsEditor.putBoolean("receiver_mode_compat", true).commit();
        TestSupport.startMain();
        OutputService service = runService().get();
        // The loop that runs below API 31 is started here by hand.
        service.new ModeKeeper().run();
        // In compat mode the call sets MODE_IN_CALL and leaves the speakerphone off.
        assertEquals(AudioManager.MODE_IN_CALL, MyApplication.audioManager.getMode());
        assertFalse(MyApplication.audioManager.isSpeakerphoneOn());
        // Clears everything left queued on the service's handler, so none of it runs after the
        // test.
        service.getHandler().removeCallbacksAndMessages(null);
    }

    @Test
    public void earModeHoldsProximityWakeLock() {
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        // The proximity sensor must be added before the service starts, or ear mode is turned off,
        // as the next test shows.
        shadowOf(sensors).addSensor(proximity);
        AppPrefs.sharedPreferencesEditor.putBoolean("output_source_on", true).commit();
        RecyclerView list = openOptions();
        while (nextStarted() != null) ;
        list.getChildAt(3).findViewById(R.id.output_item).performClick();
        assertTrue(AppPrefs.sharedPreferences.getBoolean("ear_mode_on", false));
        assertTrue(((SwitchCompat) list.getChildAt(3).findViewById(R.id.output_switch)).isChecked());
        assertNotNull(nextStarted());

        runService();
        // A proximity event with the value 0 is sent, after which the wake lock must be held.
        shadowOf(sensors).sendSensorEventToListeners(
                org.robolectric.shadows.SensorEventBuilder.newBuilder().setSensor(proximity)
                        .setValues(new float[] {0f}).build());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void earModeWithoutSensorIsTurnedOff() {
        AppPrefs.sharedPreferencesEditor.putBoolean("output_source_on", true).commit();
        RecyclerView list = openOptions();
        list.getChildAt(3).findViewById(R.id.output_item).performClick();
        // The switch is looked up before the service runs, so the same view is checked after the
        // service turns ear mode off again.
        SwitchCompat earSwitch = list.getChildAt(3).findViewById(R.id.output_switch);
        assertTrue(earSwitch.isChecked());
        runService();
        assertFalse(AppPrefs.sharedPreferences.getBoolean("ear_mode_on", true));
        assertFalse(earSwitch.isChecked());
    }

    @Test
    public void headsetPlugInEarpieceModeAppliesOutputAgain() {
        AppPrefs.sharedPreferencesEditor.putBoolean("output_source_on", true).putInt("output_mode", 1).commit();
        TestSupport.startMain();
        while (nextStarted() != null) ;
        // A headset plug event with state 1 while in earpiece mode must queue both a stop and a
        // new start of OutputService. The two queues are read separately, so their order is not
        // checked.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertEquals(OutputService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(OutputService.class.getName(), nextStarted().getComponent().getClassName());
    }
}
