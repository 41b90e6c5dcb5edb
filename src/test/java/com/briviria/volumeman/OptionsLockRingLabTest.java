/*
 * Drives MainActivity through Robolectric to check the options tab's volume-lock switch and
 * per-stream grid, the ring-mode radio group and the lab screen opened from that tab. Each test
 * builds a fresh activity with startOptionsTab. State passes through AppPrefs shared preferences,
 * the shadowed AudioManager and NotificationManager, and the shadow application's queues of
 * started and stopped services and activities. Robolectric only queues a started service or
 * activity, so the service and lab tests build AppService or LabActivity from the queued intent
 * before asserting on it. The whole class runs with VolumeTabTest's DndAudioManager shadow
 * installed.
 */
package com.briviria.volumeman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.activities.LabActivity;
import com.briviria.volumeman.activities.MainActivity;
import com.briviria.volumeman.services.AppService;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import prefs.AppPrefs;

/** The options tab's volume lock and ring mode, the lock in AppService, and the audio lab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VolumeTabTest.DndAudioManager.class)
public class OptionsLockRingLabTest {
    private Application app;
    private AudioManager audio;
    /**
     * Set only by startOptionsTab, so every helper that reads it runs after that call.
     */
    private MainActivity main;

    /**
     * audio comes from MyApplication's static field, so the assertions read the same manager
     * instance the app's code uses.
     */
    @Before
    public void acceptPolicy() {
        app = RuntimeEnvironment.getApplication();
        audio = MyApplication.audioManager;
        TestSupport.acceptPolicyAndChangelog();
    }

    private ShadowApplication shadowApp() {
        return Shadows.shadowOf(app);
    }

    /**
     * setup() takes the activity through create, start and resume. Selecting the nav item and then
     * idling the main looper lets the tab's queued work finish before tests look up its views.
     */
    private void startOptionsTab() {
        TestSupport.resetSnackbars();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_mode);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The grid has no child rows until it is measured and laid out, so getChildAt would return
     * null without the fixed 1080 by 2000 pass.
     */
    private RecyclerView lockGrid() {
        RecyclerView grid = main.findViewById(R.id.volume_lock_list);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2000);
        return grid;
    }

    /**
     * The priority filter puts the shadowed notification manager into Do Not Disturb. Tests call
     * it after building the grid or service, so setup runs without it.
     */
    private static void dnd() {
        MyApplication.notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
    }

    @Test
    public void volumeLockSwitchStoresStartsAndShowsTheGrid() {
        startOptionsTab();
        main.findViewById(R.id.switch_volume_lock).performClick();
        assertTrue(AppPrefs.sharedPreferences.getBoolean("volume_lock_on", false));
        assertEquals(AppService.class.getName(), shadowApp().getNextStartedService().getComponent().getClassName());
        RecyclerView grid = lockGrid();
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The grid uses 2 columns for 5 stream cells.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(5, grid.getAdapter().getItemCount());
        grid.getChildAt(1).performClick();
        assertFalse(AppPrefs.sharedPreferences.getBoolean("volume_lock_1", true));
        assertFalse(((CheckBox) grid.getChildAt(1).findViewById(R.id.volume_lock_check)).isChecked());

        main.findViewById(R.id.switch_volume_lock).performClick();
        assertFalse(AppPrefs.sharedPreferences.getBoolean("volume_lock_on", true));
        assertEquals(AppService.class.getName(), shadowApp().getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void lockOffKeepsTheServiceWhileAnEffectIsOn() {
        // The lock and the virtualizer effect are both stored as on before the activity reads
        // them.
        AppPrefs.sharedPreferencesEditor.putBoolean("volume_lock_on", true).putBoolean("fx_virtualizer_on", true).commit();
        startOptionsTab();
        main.findViewById(R.id.switch_volume_lock).performClick();
        assertFalse(AppPrefs.sharedPreferences.getBoolean("volume_lock_on", true));
        // A null from the stopped-service queue means turning the lock off queued no stop while an
        // effect was still on.
        assertEquals(null, shadowApp().getNextStoppedService());
    }

    @Test
    public void underDoNotDisturbTheRingCellCanOnlyBeUnchecked() {
        AppPrefs.sharedPreferencesEditor.putBoolean("volume_lock_on", true).commit();
        startOptionsTab();
        RecyclerView grid = lockGrid();
        dnd();
        grid.getChildAt(0).performClick();
        assertFalse(AppPrefs.sharedPreferences.getBoolean("volume_lock_0", true));
        assertFalse(((CheckBox) grid.getChildAt(0).findViewById(R.id.volume_lock_check)).isChecked());

        grid.getChildAt(0).performClick();
        assertFalse(AppPrefs.sharedPreferences.getBoolean("volume_lock_0", true));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The settings activity is only queued after the posted click handling runs, so the looper
        // is idled first.
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowApp().getNextStartedActivity().getAction());
    }

    private AppService startLockService() {
        startOptionsTab();
        main.findViewById(R.id.switch_volume_lock).performClick();
        Intent intent = shadowApp().getNextStartedService();
        // startCommand passes flags 0 and start id 1 to the service built from the switch's
        // intent.
        return Robolectric.buildService(AppService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void theLockRestoresAChangedStreamAndNotifies() {
        // Music is at 5 when the lock service starts, then moves to 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        startLockService();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        View lockSwitch = main.findViewById(R.id.switch_volume_lock);
        // Switching the lock off and on again makes 3, not the earlier 5, the level that is
        // restored, as the assertion on 3 below shows.
        lockSwitch.performClick();
        lockSwitch.performClick();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        // The service only reacts to this volume-change broadcast, so setting music to 1 by itself
        // restores nothing until the broadcast is sent and the looper runs.
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        ShadowLooper.idleMainLooper();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Besides the restored level of 3, a notification under id 10001 must be posted.
        assertNotNull(Shadows.shadowOf(MyApplication.notificationManager).getNotification(10001));
    }

    @Test
    public void aRefusedRestoreClearsThatStreamsLock() {
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        startLockService();
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        // Do Not Disturb is switched on after ring drops from 5 to 2. With it on, the restore
        // triggered by the broadcast does not happen: the service clears volume_lock_0 and posts
        // nothing under id 10000.
        dnd();
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        ShadowLooper.idleMainLooper();
        assertFalse(AppPrefs.sharedPreferences.getBoolean("volume_lock_0", true));
        assertEquals(null, Shadows.shadowOf(MyApplication.notificationManager).getNotification(10000));
    }

    private RadioGroup openRingMode() {
        main.findViewById(R.id.layout_ring_mode).performClick();
        // The group is returned whatever its visibility, so tests can assert that it stays GONE.
        return main.findViewById(R.id.ring_mode_group);
    }

    @Test
    public void ringModeGroupShowsTheCurrentModeAndSetsTheChosenOne() {
        Shadows.shadowOf(MyApplication.notificationManager).setNotificationPolicyAccessGranted(true);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        startOptionsTab();
        RadioGroup group = openRingMode();
        assertEquals(View.VISIBLE, group.getVisibility());
        assertEquals(3, group.getChildCount());
        assertEquals(group.getChildAt(2).getId(), group.getCheckedRadioButtonId());
        group.getChildAt(1).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void enteringSilentWithoutAccessOpensTheSettingsInstead() {
        startOptionsTab();
        RadioGroup group = openRingMode();
        group.getChildAt(1).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowApp().getNextStartedActivity().getAction());
        assertEquals(app.getString(R.string.silent_enter_access), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingSilentWithoutAccessOpensTheSettingsInstead() {
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        startOptionsTab();
        RadioGroup group = openRingMode();
        group.getChildAt(2).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(app.getString(R.string.silent_leave_access), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whileLockedTheRingModeGroupStaysHiddenWithASnackbar() {
        AppPrefs.sharedPreferencesEditor.putBoolean("volume_lock_on", true).commit();
        startOptionsTab();
        RadioGroup group = openRingMode();
        // The snackbar view exists only after its posted show runs, hence the idle before the
        // lookup.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, group.getVisibility());
        TextView snackbarText = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.ring_mode_locked), snackbarText.getText().toString());
    }

    private LabActivity startLab() {
        startOptionsTab();
        main.findViewById(R.id.layout_lab).performClick();
        Intent intent = shadowApp().getNextStartedActivity();
        // The lab row must queue an intent aimed at LabActivity. The activity is then built from
        // that same intent.
        assertEquals(LabActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LabActivity.class, intent).setup().get();
    }

    private static ListView popupList(Activity activity) {
        // The last view added to the shadow window manager is taken as the popup just opened.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        View popup = windows.getViews().get(windows.getViews().size() - 1);
        return findList(popup);
    }

    /**
     * Depth-first, pre-order search that returns the first ListView found, or null when the tree
     * holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void labRequestsAndAbandonsAudioFocus() {
        LabActivity lab = startLab();
        lab.findViewById(R.id.btn_request_audio_focus).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = popupList(lab);
        // The focus popup offers 4 choices. Position 1 must request AUDIOFOCUS_GAIN_TRANSIENT on
        // STREAM_MUSIC.
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
                Shadows.shadowOf(audio).getLastAudioFocusRequest().durationHint);
        assertEquals(AudioManager.STREAM_MUSIC, Shadows.shadowOf(audio).getLastAudioFocusRequest().streamType);
        assertEquals(lab.getString(R.string.success), ShadowToast.getTextOfLatestToast());

        // The toast is cleared so the next success check can only pass on a toast shown by the
        // abandon click.
        ShadowToast.reset();
        lab.findViewById(R.id.btn_abandon_audio_focus).performClick();
        // The abandon call must pass the very listener used for the last focus request.
        assertEquals(Shadows.shadowOf(audio).getLastAudioFocusRequest().listener,
                Shadows.shadowOf(audio).getLastAbandonedAudioFocusListener());
        assertEquals(lab.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void labSwitchesSetMicMuteAndScoAndTheInfoListsThem() {
        LabActivity lab = startLab();
        assertTrue(((TextView) lab.findViewById(R.id.tv_audio_info_details)).getText().toString()
                .contains("Microphone Mute: No"));
        // Toggling mic mute changes the audio manager, finishes the lab and queues its restart.
        // The info text only reads "Yes" on the rebuilt instance.
        lab.findViewById(R.id.switch_microphone_mute).performClick();
        assertTrue(audio.isMicrophoneMute());
        assertTrue(lab.isFinishing());
        LabActivity again = Robolectric.buildActivity(LabActivity.class, shadowApp().getNextStartedActivity()).setup().get();
        assertTrue(((TextView) again.findViewById(R.id.tv_audio_info_details)).getText().toString()
                .contains("Microphone Mute: Yes"));
        again.findViewById(R.id.switch_bluetooth_sco).performClick();
        assertTrue(audio.isBluetoothScoOn());
    }

    @Test
    public void labRefreshReloadsTheScreen() {
        LabActivity lab = startLab();
        // The refresh menu item finishes this lab and queues a fresh LabActivity, so the info is
        // reloaded by a restart.
        Shadows.shadowOf(lab).clickMenuItem(R.id.action_refresh_info);
        assertTrue(lab.isFinishing());
        assertEquals(LabActivity.class.getName(), shadowApp().getNextStartedActivity().getComponent().getClassName());
    }
}
