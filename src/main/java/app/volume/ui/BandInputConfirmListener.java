/*
 * Confirms a band's value dialog by turning the typed dB value into a seek bar position and then
 * closing the dialog. Moving the bar hands the change to that bar's BandSeekBarListener, which
 * stores the level.
 */
package app.volume.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.internal.Intrinsics;

public final class BandInputConfirmListener implements View.OnClickListener {
    public final AppCompatEditText input;
    public final BottomSheetDialog dialog;
    public final short level;
    public final EqualizerAdapter.BandViewHolder holder;
    public final EqualizerAdapter adapter;

    public BandInputConfirmListener(AppCompatEditText appCompatEditText, short level, EqualizerAdapter.BandViewHolder bandViewHolder, EqualizerAdapter equalizerAdapter, BottomSheetDialog bottomSheetDialog) {
        this.input = appCompatEditText;
        this.level = level;
        this.holder = bandViewHolder;
        this.adapter = equalizerAdapter;
        this.dialog = bottomSheetDialog;
    }

    @Override
    public final void onClick(View view) {
        AppCompatEditText input = this.input;
        Intrinsics.checkNotNullParameter(input, "$data");
        EqualizerAdapter.BandViewHolder holder = this.holder;
        Intrinsics.checkNotNullParameter(holder, "$holder");
        EqualizerAdapter equalizerAdapter = this.adapter;
        Intrinsics.checkNotNullParameter(equalizerAdapter, "this$0");
        BottomSheetDialog bottomSheetDialog = this.dialog;
        Intrinsics.checkNotNullParameter(bottomSheetDialog, "$dialog");
        CharSequence text = input.getText();
        if (text != null && text.length() != 0) {
            try {
                // The whole text is parsed. Text such as "1,5" or "-" throws, which shows a toast,
                // and the dialog still closes.
                float parsed = Float.parseFloat(String.valueOf(input.getText()));
                // The seek bar counts from the band's lowest level, which is held in level.
                int progress = (int) ((parsed - this.level / 100.0f) * 100);
                // Example: a lowest level of -1500 and typed 3.5 give (3.5 + 15.0) * 100 = 1850.
                // The int cast truncates, and the bar clamps values outside 0 to max.
                ProgressBar progressBar = holder.seekBar;
                if (progressBar != null) {
                    // Resetting to 0 first turns the second call into a change even when the typed
                    // value equals the current position, so the bar's listener runs and refreshes
                    // the label. The listener also runs once for 0.
                    progressBar.setProgress(0);
                }
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
            } catch (Exception e) {
                Toast.makeText(equalizerAdapter.context, 2131886400, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        // Reached on empty text, on a parse error and on success alike.
        bottomSheetDialog.dismiss();
    }
}
