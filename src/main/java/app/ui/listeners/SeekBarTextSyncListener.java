/*
 * Applies a number typed in a bottom sheet to a seek bar, then closes the sheet. Kind 0 reads a
 * bass boost percentage and kind 1 a loudness level in decibels; the constructor used picks the
 * kind by parameter order. Empty text changes nothing, and text that is not a number shows an
 * error toast. The dialog is dismissed in every case.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.briviria.volumeman.R;
import com.briviria.volumeman.activities.EqProActivity;

public final class SeekBarTextSyncListener implements View.OnClickListener {
    public final int kind;
    public final AppCompatEditText data;
    public final SeekBar seekBar;
    public final EqProActivity activity;
    public final BottomSheetDialog dialog;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                final AppCompatEditText dataAEP = data;
                final ProgressBar bassBoostSeekbar = seekBar;
                final EqProActivity eqProActivity = activity;
                CharSequence text = dataAEP.getText();
                if (text != null && text.length() != 0) {
                    try {
                        // The percentage scales to the bar's range and truncates. With max 1000,
                        // "25" gives 250 and "33.33" gives 333.
                        int max = (int) ((Float.parseFloat(String.valueOf(dataAEP.getText())) / 100) * bassBoostSeekbar.getMax());
                        // Setting 0 first makes the second call a real change even when the target
                        // equals the current progress, so the bar's change listener receives it
                        // unless the target is 0.
                        bassBoostSeekbar.setProgress(0);
                        bassBoostSeekbar.setProgress(max);
                    } catch (Exception e) {
                        Toast.makeText(eqProActivity, R.string.error_invalid_number_message, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
                return;
            }
            default: {
                final AppCompatEditText data = this.data;
                final EqProActivity eqProActivity = activity;
                final ProgressBar loudnessSeekbar = seekBar;
                CharSequence text = data.getText();
                if (text != null && text.length() != 0) {
                    try {
                        // Progress counts hundredths of a decibel above loudnessMinValue. With a
                        // minimum of 0, "3.25" gives 325, and the cast truncates toward zero.
                        int n = (int) ((Float.parseFloat(String.valueOf(data.getText())) - eqProActivity.loudnessMinValue) * 100);
                        loudnessSeekbar.setProgress(0);
                        loudnessSeekbar.setProgress(n);
                    } catch (Exception e) {
                        Toast.makeText(eqProActivity, R.string.error_invalid_number_message, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
                return;
            }
        }
    }

    /**
     * Passing the SeekBar before the activity selects kind 0, the bass boost branch.
     */
    public SeekBarTextSyncListener(final AppCompatEditText data, final SeekBar bassBoostSeekbar, final EqProActivity eqProActivity, final BottomSheetDialog dialog) {
        this.kind = 0;
        this.data = data;
        this.seekBar = bassBoostSeekbar;
        this.activity = eqProActivity;
        this.dialog = dialog;
    }


    /**
     * Passing the activity before the SeekBar selects kind 1, the loudness branch.
     */
    public SeekBarTextSyncListener(final AppCompatEditText data, final EqProActivity activity, final SeekBar seekBar, final BottomSheetDialog dialog) {
        this.kind = 1;
        this.data = data;
        this.activity = activity;
        this.seekBar = seekBar;
        this.dialog = dialog;
    }
}
