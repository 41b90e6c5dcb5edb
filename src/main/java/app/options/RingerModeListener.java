/*
 * Applies the ringer mode chosen in a radio group by mapping the checked button's position through
 * OptionsFragment.modeOrder and passing the result to the AudioManager. On API 24 and later, when
 * notification policy access is not granted, a change that enters or leaves modeOrder[1] opens the
 * system access settings screen and shows a toast instead. The ringer mode is then left unchanged.
 */
package app.options;

import android.content.Intent;
import android.os.Build;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.ui.options.OptionsFragment;

public final class RingerModeListener implements RadioGroup.OnCheckedChangeListener {
    public final OptionsFragment fragment;

    public RingerModeListener(OptionsFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        OptionsFragment fragment = this.fragment;
        // The checked button's position in the group, not its id, selects the mode, so the buttons
        // must be laid out in the same order as modeOrder.
        int indexOfChild = group.indexOfChild(group.findViewById(checkedId));
        int mode = OptionsFragment.modeOrder[indexOfChild];
        // Switching into or out of modeOrder[1] needs notification policy access
        if (Build.VERSION.SDK_INT >= 24
                && !MyApplication.AppServices.getNotificationManager().isNotificationPolicyAccessGranted()) {
            // Moving to modeOrder[0] or modeOrder[2] is blocked only when the current mode is
            // modeOrder[1].
            if (mode == OptionsFragment.modeOrder[0] || mode == OptionsFragment.modeOrder[2]) {
                if (MyApplication.AppServices.getAudioManager().getRingerMode() == OptionsFragment.modeOrder[1]) {
                    fragment.startActivity(new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS"));
                    Toast.makeText(fragment.getContext(), 2131886398, Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (mode == OptionsFragment.modeOrder[1]
                    && MyApplication.AppServices.getAudioManager().getRingerMode() != OptionsFragment.modeOrder[1]) {
                fragment.startActivity(new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS"));
                Toast.makeText(fragment.getContext(), 2131886408, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Reached on API below 24, when access is granted, or when the change neither enters nor
        // leaves modeOrder[1].
        MyApplication.AppServices.getAudioManager().setRingerMode(mode);
    }
}
