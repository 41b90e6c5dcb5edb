/*
 * Mutes or unmutes the microphone through the shared AudioManager when a switch changes, then
 * reloads the lab screen so it shows the new state.
 */
package app.ui.listeners;

import android.content.Intent;
import android.widget.CompoundButton;

import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.activities.LabActivity;

public final class MicMuteListener implements CompoundButton.OnCheckedChangeListener {
    public final LabActivity activity;

    public MicMuteListener(final LabActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean microphoneMute) {
        final LabActivity activity = this.activity;
        MyApplication.AppServices.getAudioManager().setMicrophoneMute(microphoneMute);
        // Finishing and restarting with the same intent, with no transition animation, redraws the
        // screen in place.
        final Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
