/*
 * Starts MainActivity under Robolectric, lays out the volume tab's list, and checks its rows, its
 * sliders and the stream volumes behind them. A custom AudioManager shadow refuses setStreamVolume
 * under Do Not Disturb without policy access. This lets the tests drive both the refusal dialog
 * and the start-up handling of a lock on the first row. Each test writes preferences or volumes
 * first, then calls startVolumeTab, then reads child views by row and compares them with
 * AudioManager and AppPrefs.
 */
package com.briviria.volumeman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.activities.MainActivity;
import com.briviria.volumeman.ui.volume.VolumeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import prefs.AppPrefs;

/** The volume tab, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VolumeTabTest.DndAudioManager.class)
public class VolumeTabTest {

    /** Refuses volume changes under Do Not Disturb without policy access, as the platform does. */
    @Implements(AudioManager.class)
    public static class DndAudioManager extends ShadowAudioManager {
        /**
         * Any interruption filter other than INTERRUPTION_FILTER_ALL, without policy access,
         * throws SecurityException before the volume is stored. Otherwise the base shadow stores
         * the volume as usual.
         */
        @Implementation
        @Override
        protected void setStreamVolume(int streamType, int index, int flags) {
            NotificationManager nm = MyApplication.notificationManager;
            if (nm.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL
                    && !nm.isNotificationPolicyAccessGranted()) {
                throw new SecurityException("Not allowed to change Do Not Disturb state");
            }
            super.setStreamVolume(streamType, index, flags);
        }
    }

    /**
     * The app's shared AudioManager, read before each test, so volumes set through it are the ones
     * the tab shows.
     */
    private AudioManager audio;

    @Before
    public void acceptPolicy() {
        audio = MyApplication.audioManager;
        TestSupport.acceptPolicyAndChangelog();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, and idleMainLooper
     * then runs posted work so that VolumeFragment.volumeList is set. The list is then measured
     * and laid out at 1080 by 4000 px by hand. Without a layout pass it has no child views, and
     * getChildAt returns null.
     */
    private RecyclerView startVolumeTab() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        RecyclerView list = VolumeFragment.volumeList;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * row is a child index of the laid-out list, not an adapter position; id picks the TextView
     * inside that row.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static SeekBar slider(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.seek_bar_volume);
    }

    /**
     * A DPAD_LEFT key press moves the SeekBar down by its key increment and reports the change as
     * coming from the user, as a drag would. These tests expect a step of one.
     */
    private static void stepDown(SeekBar bar) {
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
    }

    @Test
    public void listsTheFiveDefaultStreamsInOneColumn() {
        // Default layout: five rows in a plain list, and row 2 is not checked. The value shown is
        // (int)(volume / max * 100) percent. For example, if max were 15, then 3 / 15 * 100 = 20
        // gives "20%".
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        RecyclerView list = startVolumeTab();
        assertEquals(5, list.getAdapter().getItemCount());
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("Ring", text(list, 0, R.id.volume_title));
        assertEquals("Media", text(list, 1, R.id.volume_title));
        assertEquals("Call", text(list, 3, R.id.volume_title));
        assertEquals("Bluetooth", text(list, 4, R.id.volume_title));
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals((int) (3f / max * 100) + "%", text(list, 1, R.id.value_volume));
        assertEquals(3, slider(list, 1).getProgress());
        assertEquals(max, slider(list, 1).getMax());
    }

    @Test
    @Config(qualifiers = "land")
    public void showsAllSevenStreamsAsFractionsInTwoColumns() {
        // show_all_volumes raises the count to seven rows, percentage_mode false shows
        // "volume/max", and the land qualifier turns the list into a grid of two columns.
        AppPrefs.settings.edit().putBoolean("show_all_volumes", true).putBoolean("percentage_mode", false).commit();
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 2, 0);
        RecyclerView list = startVolumeTab();
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals("System", text(list, 6, R.id.volume_title));
        assertEquals("2/" + audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), text(list, 6, R.id.value_volume));
    }

    @Test
    public void movingASliderSetsTheStreamVolume() {
        // One step down from 5 shows up as 4 in both the stream and the slider.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        RecyclerView list = startVolumeTab();
        stepDown(slider(list, 1));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(4, slider(list, 1).getProgress());
    }

    @Test
    public void aLockedStreamSnapsBack() {
        // volume_lock_on turns locking on and volume_lock_1 locks row 1, Media. Its lock icon
        // shows, and a step down leaves both the stream and the slider at 5.
        AppPrefs.sharedPreferencesEditor.putBoolean("volume_lock_on", true).putBoolean("volume_lock_1", true).commit();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        RecyclerView list = startVolumeTab();
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.volume_lock_state).getVisibility());
        stepDown(slider(list, 1));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, slider(list, 1).getProgress());
    }

    @Test
    public void aRefusalUnderDoNotDisturbOffersPolicyAccess() {
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        RecyclerView list = startVolumeTab();
        // Do Not Disturb is turned on only after the tab has started, so the refusal comes from
        // the slider. The ring slider returns to 5, and a dialog opens whose positive button opens
        // the notification policy access settings.
        MyApplication.notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        stepDown(slider(list, 0));
        assertEquals(5, slider(list, 0).getProgress());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, next.getAction());
    }

    @Test
    public void startUnderDoNotDisturbWithoutAccessClearsTheFirstLock() {
        // With a lock on row 0 (Ring) and Do Not Disturb on without policy access, starting the
        // tab clears volume_lock_0.
        AppPrefs.sharedPreferencesEditor.putBoolean("volume_lock_on", true).putBoolean("volume_lock_0", true).commit();
        MyApplication.notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        startVolumeTab();
        assertFalse(AppPrefs.sharedPreferences.getBoolean("volume_lock_0", true));
    }

    @Test
    public void startWithPolicyAccessKeepsTheFirstLock() {
        // The same start with policy access granted keeps volume_lock_0.
        AppPrefs.sharedPreferencesEditor.putBoolean("volume_lock_on", true).putBoolean("volume_lock_0", true).commit();
        MyApplication.notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        Shadows.shadowOf(MyApplication.notificationManager).setNotificationPolicyAccessGranted(true);
        startVolumeTab();
        assertTrue(AppPrefs.sharedPreferences.getBoolean("volume_lock_0", false));
    }
}
