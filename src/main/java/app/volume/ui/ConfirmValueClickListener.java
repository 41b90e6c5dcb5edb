/*
 * Applies the number typed in an effect value sheet to the row's seek bar when the OK button is
 * clicked. The text is parsed as a float and mapped to progress as (value - offset) * factor,
 * truncated to int. The sheet is closed whether or not a value was applied.
 */
package app.volume.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.briviria.volumeman.R;

import kotlin.jvm.internal.Intrinsics;

public final class ConfirmValueClickListener implements View.OnClickListener {

    public final AppCompatEditText input;
    /**
     * This is the value that maps to progress 0; factor is the number of progress units per value
     * unit.
     */
    public final float offset;
    public final float factor;
    public final RecyclerView.ViewHolder holder;
    public final EffectsAdapter adapter;
    public final BottomSheetDialog dialog;

    public ConfirmValueClickListener(AppCompatEditText appCompatEditText, float offset, float factor, RecyclerView.ViewHolder viewHolder, EffectsAdapter effectsAdapter, BottomSheetDialog bottomSheetDialog) {
        this.input = appCompatEditText;
        this.offset = offset;
        this.factor = factor;
        this.holder = viewHolder;
        this.adapter = effectsAdapter;
        this.dialog = bottomSheetDialog;
    }

    @Override
    public final void onClick(View view) {
        AppCompatEditText appCompatEditText = this.input;
        Intrinsics.checkNotNullParameter(appCompatEditText, "$data");
        RecyclerView.ViewHolder viewHolder = this.holder;
        Intrinsics.checkNotNullParameter(viewHolder, "$holder");
        EffectsAdapter effectsAdapter = this.adapter;
        Intrinsics.checkNotNullParameter(effectsAdapter, "this$0");
        BottomSheetDialog bottomSheetDialog = this.dialog;
        Intrinsics.checkNotNullParameter(bottomSheetDialog, "$dialog");
        CharSequence text = appCompatEditText.getText();
        // Empty text applies nothing and only closes the sheet.
        if (!(text == null || text.length() == 0)) {
            try {
                // With offset 0 and factor 10, typed 3.5 gives progress 35. With offset 0.5 and
                // factor 100, typed 2.25 gives 175. Non-numeric text throws NumberFormatException
                // and shows the invalid-value toast.
                int parseFloat = (int) ((Float.parseFloat(String.valueOf(appCompatEditText.getText())) - this.offset) * this.factor);
                ProgressBar progressBar = ((EffectsAdapter.SeekBarHolder) viewHolder).seekBar;
                if (progressBar != null) {
                    // Resetting to 0 first makes the next call a real change even when the new
                    // progress equals the old one, which ProgressBar would otherwise ignore.
                    progressBar.setProgress(0);
                }
                ProgressBar progressBar2 = ((EffectsAdapter.SeekBarHolder) viewHolder).seekBar;
                if (progressBar2 != null) {
                    progressBar2.setProgress(parseFloat);
                }
            } catch (Exception e) {
                Toast.makeText(effectsAdapter.context, R.string.invalid_value_message, 0).show();
                e.printStackTrace();
            }
        }
        bottomSheetDialog.dismiss();
    }
}
