/*
 * Robolectric tests that drive the equalizer tab of MainActivity through its switch, sliders,
 * value sheets and preset dialogs, then check what landed in AppPrefs, which AppService starts or
 * stops were queued, and what the toasts and labels show. The last two tests build AppService
 * directly from seeded preferences and an intent with mode extras. They check that its audio
 * effects follow later preference commits without a new start command, are released on destroy,
 * and that a reverb which loses control is replaced and set up again. Helpers at the top keep the
 * tab setup and Robolectric lookups in one place.
 */
package com.briviria.volumeman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.activities.MainActivity;
import com.briviria.volumeman.services.AppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import prefs.AppPrefs;

/** The equalizer tab and the effects service, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTabTest {

    /**
     * Starts MainActivity through TestSupport and moves to the equalizer tab; asserting menu mode
     * 1 confirms the tab switch took effect before any test touches that tab's views.
     */
    private MainActivity startEqualizerTab() {
        MainActivity activity = TestSupport.startMain().get();
        TestSupport.selectTab(activity, R.id.navigation_output);
        assertEquals(1, activity.getMenuMode());
        return activity;
    }

    /**
     * Pops the next intent from Robolectric's queue of started services, so each call consumes one
     * start and the order of calls must match the order of starts; it yields null when the queue
     * is empty.
     */
    private static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /**
     * Idling the main looper after the click runs the posted work, such as dismissal and
     * preference writes, before the caller asserts.
     */
    private static void clickItem(AlertDialog dialog, int position) {
        shadowOf(dialog.getListView()).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The cast throws ClassCastException if the id is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void equalizerSwitchAndPresets() {
        MainActivity activity = startEqualizerTab();
        TextView preset = activity.findViewById(R.id.eq_preset_btn);
        RecyclerView bands = activity.findViewById(R.id.equalizer_band_recycler);
        // Fresh preferences leave the equalizer off, so the preset button shows the first preset
        // and stays disabled.
        assertEquals("Normal", preset.getText().toString());
        assertFalse(preset.isEnabled());

        // One click stores equalizer_on, enables the preset button and the band sliders, and
        // queues an AppService start flagged with mode_eq.
        activity.findViewById(R.id.switch_equalizer).performClick();
        assertTrue(AppPrefs.sharedPreferences.getBoolean("equalizer_on", false));
        assertTrue(preset.isEnabled());
        assertTrue(bands.getChildAt(4).findViewById(R.id.seekbar).isEnabled());
        Intent started = nextService();
        assertEquals(AppService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("mode_eq", false));

        preset.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Three entries with Custom last at index 2; clicking index 1 stores 1 and relabels the
        // button Rock.
        assertEquals(3, dialog.getListView().getCount());
        assertEquals("Custom", dialog.getListView().getItemAtPosition(2));
        clickItem(dialog, 1);
        assertEquals(1, AppPrefs.sharedPreferences.getInt("equalizer_preset", 0));
        assertEquals("Rock", preset.getText().toString());

        // The second click turns the equalizer off, disables the preset button again and stops
        // AppService.
        activity.findViewById(R.id.switch_equalizer).performClick();
        assertFalse(preset.isEnabled());
        assertEquals(AppService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bandSliderAndValueSheet() {
        // Seeding equalizer_on before start means the band sliders are already enabled when the
        // tab is built.
        AppPrefs.sharedPreferencesEditor.putBoolean("equalizer_on", true).commit();
        MainActivity activity = startEqualizerTab();
        View band = ((RecyclerView) activity.findViewById(R.id.equalizer_band_recycler)).getChildAt(2);
        ((SeekBar) band.findViewById(R.id.seekbar)).setProgress(1800);
        assertEquals(-1, AppPrefs.sharedPreferences.getInt("equalizer_preset", 0));
        assertEquals(300, AppPrefs.sharedPreferences.getInt("band_level_2", 0));
        assertEquals(0, AppPrefs.sharedPreferences.getInt("band_level_4", 1));
        assertEquals("+3.0dB", text(band, R.id.band_level));
        assertEquals("Custom", text(activity.findViewById(android.R.id.content), R.id.eq_preset_btn));

        // The sheet opens with the level in dB; each up or down press steps 0.1, so 3.0 becomes
        // 3.1 after up, up, down. OK stores 310 and closes the sheet.
        band.findViewById(R.id.band_level).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText input = sheet.findViewById(R.id.custom_value);
        assertEquals("3.0", input.getText().toString());
        sheet.findViewById(R.id.btn_custom_up).performClick();
        sheet.findViewById(R.id.btn_custom_up).performClick();
        sheet.findViewById(R.id.btn_custom_down).performClick();
        assertEquals("3.1", input.getText().toString());
        sheet.findViewById(R.id.btn_custom_ok).performClick();
        assertEquals(310, AppPrefs.sharedPreferences.getInt("band_level_2", 0));
        assertFalse(sheet.isShowing());

        band.findViewById(R.id.band_level).performClick();
        sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.custom_value)).setText("1.2.3");
        sheet.findViewById(R.id.btn_custom_ok).performClick();
        assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
        assertEquals(310, AppPrefs.sharedPreferences.getInt("band_level_2", 0));
    }

    @Test
    public void withoutSystemEqualizerTheCardShowsItsError() {
        // With no system equalizer object, the card shows its error view, hides the band list and
        // disables the switch.
        MyApplication.equalizer = null;
        MainActivity activity = startEqualizerTab();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.equalizer_error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.equalizer_band_recycler).getVisibility());
        assertFalse(activity.findViewById(R.id.switch_equalizer).isEnabled());
    }

    @Test
    public void effectRowsSwitchSliderAndExactValue() {
        MainActivity activity = startEqualizerTab();
        RecyclerView effects = activity.findViewById(R.id.effect_recycler);
        // Row 0 is bass boost; the digit in the mode_fx0 extra matches the row position.
        View bass = effects.getChildAt(0);
        SeekBar bar = bass.findViewById(R.id.fx_seek_bar);
        bass.findViewById(R.id.fx_switch).performClick();
        assertTrue(AppPrefs.sharedPreferences.getBoolean("fx_bass_boost_on", false));
        assertTrue(bar.isEnabled());
        assertTrue(nextService().getBooleanExtra("mode_fx0", false));

        // Slider progress is stored unchanged and shown as a percentage with one decimal: 600
        // becomes +60.0%.
        bar.setProgress(600);
        assertEquals(600, AppPrefs.sharedPreferences.getInt("fx_bass_boost_value", 0));
        assertEquals("+60.0%", text(bass, R.id.fx_value));

        bass.findViewById(R.id.fx_value).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText input = sheet.findViewById(R.id.custom_value);
        assertEquals("60.0", input.getText().toString());
        // add_value adds 0.1%, one stored unit, so 60.0 becomes 60.1 and OK stores 601.
        sheet.findViewById(R.id.add_value).performClick();
        sheet.findViewById(R.id.ok_button).performClick();
        assertEquals(601, AppPrefs.sharedPreferences.getInt("fx_bass_boost_value", 0));
        bass.findViewById(R.id.fx_value).performClick();
        sheet = ShadowDialog.getLatestDialog();
        input = sheet.findViewById(R.id.custom_value);
        // With the field emptied, add_value starts from the stored 601 rather than the text,
        // giving 60.2.
        input.setText("");
        sheet.findViewById(R.id.add_value).performClick();
        assertEquals("60.2", input.getText().toString());
        input.setText("x");
        sheet.findViewById(R.id.ok_button).performClick();
        assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());

        // Turning the row off disables its slider and stops a service.
        bass.findViewById(R.id.fx_switch).performClick();
        assertFalse(bar.isEnabled());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }

    @Test
    public void reverbRowChoosesItsPreset() {
        MainActivity activity = startEqualizerTab();
        // Row 3 is the preset reverb, which has a preset label in place of a slider and uses
        // mode_fx3.
        View reverb = ((RecyclerView) activity.findViewById(R.id.effect_recycler)).getChildAt(3);
        View label = reverb.findViewById(R.id.fx_preset_value);
        reverb.findViewById(R.id.fx_switch).performClick();
        assertTrue(AppPrefs.sharedPreferences.getBoolean("fx_preset_reverb_on", false));
        assertTrue(label.isEnabled());
        assertTrue(nextService().getBooleanExtra("mode_fx3", false));

        label.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Seven reverb presets; picking index 4 stores 4, labels the row Medium hall and dismisses
        // the dialog.
        assertEquals(7, dialog.getListView().getCount());
        clickItem(dialog, 4);
        assertEquals(4, AppPrefs.sharedPreferences.getInt("fx_preset_reverb_value", 0));
        assertEquals("Medium hall", text(reverb, R.id.fx_preset_value));
        assertFalse(dialog.isShowing());
    }

    /**
     * Seeds a custom equalizer with band 1 at 400, bass boost at 700 and reverb preset 2. It then
     * runs create and one start command with mode_eq, mode_fx0 and mode_fx3. Virtualizer and
     * loudness enhancer get no on flags, so they should stay off.
     */
    private static ServiceController<AppService> startService() {
        AppPrefs.sharedPreferencesEditor.putBoolean("equalizer_on", true).putInt("equalizer_preset", -1)
                .putInt("number_of_bands", 5).putInt("band_level_1", 400)
                .putBoolean("fx_bass_boost_on", true).putInt("fx_bass_boost_value", 700)
                .putBoolean("fx_preset_reverb_on", true).putInt("fx_preset_reverb_value", 2).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppService.class)
                .putExtra("mode_eq", true).putExtra("mode_fx0", true).putExtra("mode_fx3", true);
        return Robolectric.buildService(AppService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void serviceAppliesAndFollowsTheStoredState() {
        ServiceController<AppService> controller = startService();
        AppService service = controller.get();
        // AppService runs in the foreground, and its notification opens MainActivity when tapped.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Every effect is bound to session 0, which in the AudioEffect API is the global output
        // mix rather than one player's session.
        for (AudioEffect effect : new AudioEffect[] {service.equalizer, service.bassBoost, service.virtualizer,
                service.loudnessEnhancer, service.presetReverb}) {
            assertEquals(0, ((ShadowAudioEffect) org.robolectric.shadow.api.Shadow.extract(effect)).getAudioSession());
        }
        assertTrue(service.equalizer.getEnabled());
        assertEquals(400, service.equalizer.getBandLevel((short) 1));
        assertTrue(service.bassBoost.getEnabled());
        assertEquals(700, service.bassBoost.getRoundedStrength());
        assertTrue(service.presetReverb.getEnabled());
        assertEquals(2, service.presetReverb.getPreset());
        assertFalse(service.virtualizer.getEnabled());

        // Each commit below reaches the live effects without a new start command, so the service
        // reacts to preference changes as they are written.
        AppPrefs.sharedPreferencesEditor.putInt("band_level_3", -200).commit();
        assertEquals(-200, service.equalizer.getBandLevel((short) 3));
        AppPrefs.sharedPreferencesEditor.putInt("equalizer_preset", 1).commit();
        assertEquals(1, service.equalizer.getCurrentPreset());
        AppPrefs.sharedPreferencesEditor.putInt("fx_loudness_enhancer_value", 250)
                .putBoolean("fx_loudness_enhancer_on", true).commit();
        assertEquals(250f, service.loudnessEnhancer.getTargetGain(), 0f);
        assertTrue(service.loudnessEnhancer.getEnabled());
        AppPrefs.sharedPreferencesEditor.putBoolean("equalizer_on", false).commit();
        assertFalse(service.equalizer.getEnabled());

        // Destroy releases every effect; any later call on a released AudioEffect throws
        // IllegalStateException.
        controller.destroy();
        for (AudioEffect effect : new AudioEffect[] {service.equalizer, service.bassBoost, service.virtualizer,
                service.loudnessEnhancer, service.presetReverb}) {
            assertThrows(IllegalStateException.class, effect::getEnabled);
        }
    }

    @Test
    public void lostReverbIsRecreatedAndReapplied() {
        ServiceController<AppService> controller = startService();
        AppService service = controller.get();
        AudioEffect lost = service.presetReverb;
        // The listener is read from the field the Robolectric shadow stores it in. Calling it with
        // false reports that control of the effect was lost.
        AudioEffect.OnControlStatusChangeListener listener =
                ReflectionHelpers.getField(lost, "mControlChangeStatusListener");
        listener.onControlStatusChange(lost, false);
        // On losing control, the service puts a new reverb object in place and queues a start
        // carrying mode_fx3. Running that command enables the new reverb with the stored preset 2.
        assertNotSame(lost, service.presetReverb);
        Intent restart = nextService();
        assertTrue(restart.getBooleanExtra("mode_fx3", false));
        controller.withIntent(restart).startCommand(0, 2);
        assertTrue(service.presetReverb.getEnabled());
        assertEquals(2, service.presetReverb.getPreset());
    }
}
