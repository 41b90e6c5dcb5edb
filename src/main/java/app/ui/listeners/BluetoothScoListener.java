/*
 * Toggles Bluetooth SCO audio routing from a switch on the lab screen, then restarts that screen
 * so it shows the new state. The AudioManager comes from MyApplication.AppServices.
 */
package app.ui.listeners;

import android.content.Intent;
import android.widget.CompoundButton;

import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.activities.LabActivity;

public final class BluetoothScoListener implements CompoundButton.OnCheckedChangeListener {
    public final LabActivity activity;

    public BluetoothScoListener(final LabActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        final LabActivity activity = this.activity;
        // Turning on sets the SCO flag before starting the link. Turning off stops the link first
        // and then clears the flag, the reverse order.
        if (isChecked) {
            MyApplication.AppServices.getAudioManager().setBluetoothScoOn(true);
            MyApplication.AppServices.getAudioManager().startBluetoothSco();
        }
        else {
            MyApplication.AppServices.getAudioManager().stopBluetoothSco();
            MyApplication.AppServices.getAudioManager().setBluetoothScoOn(false);
        }
        // The activity is finished and started again with its own intent. Zero transition
        // animations make the reload look like an in-place refresh.
        final Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
