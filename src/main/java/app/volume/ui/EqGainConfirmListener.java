/*
 * Applies a gain typed into a bottom-sheet field to a band's seek bar, whose change listener then
 * stores and applies it. The dialog is dismissed on every click, whether the text is empty, valid
 * or unparsable.
 */
package app.volume.ui;

import android.text.Editable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import kotlin.jvm.internal.Intrinsics;

public final class EqGainConfirmListener implements View.OnClickListener {
    public final AppCompatEditText editText;
    public final float minGain;
    public final EqBandAdapter.EqBandHolder holder;
    public final EqBandAdapter adapter;
    public final com.google.android.material.bottomsheet.BottomSheetDialog dialog;

    public EqGainConfirmListener(AppCompatEditText appCompatEditText, float min, EqBandAdapter.EqBandHolder eqBandHolder, EqBandAdapter eqBandAdapter, com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog) {
        editText = appCompatEditText;
        minGain = min;
        holder = eqBandHolder;
        adapter = eqBandAdapter;
        dialog = bottomSheetDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EqBandAdapter.EqBandHolder eqBandHolder = this.holder;
        Intrinsics.checkNotNullParameter(eqBandHolder, "$holder");
        EqBandAdapter eqBandAdapter = this.adapter;
        Intrinsics.checkNotNullParameter(eqBandAdapter, "this$0");
        com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog = this.dialog;
        Intrinsics.checkNotNullParameter(bottomSheetDialog, "$dialog");
        AppCompatEditText appCompatEditText = this.editText;
        Editable text = appCompatEditText != null ? appCompatEditText.getText() : null;
        if (text != null && text.length() != 0) {
            try {
                float parseFloat = Float.parseFloat(String.valueOf(appCompatEditText != null ? appCompatEditText.getText() : null));
                // seek bar progress counts hundredths above the minimum gain
                int progress = (int) ((parseFloat - this.minGain) * 100);
                ProgressBar seekBar = eqBandHolder.seekBar;
                if (seekBar != null) {
                    // ProgressBar does not notify listeners when the value is unchanged, so
                    // resetting to 0 first makes the next call a real change; the listener
                    // therefore also sees progress 0 briefly.
                    seekBar.setProgress(0);
                }
                if (seekBar != null) {
                    seekBar.setProgress(progress);
                }
            } catch (Exception e) {
                // Non-numeric text lands here; 0 is Toast.LENGTH_SHORT.
                Toast.makeText(eqBandAdapter.context, 2131886400, 0).show();
                e.printStackTrace();
            }
        }
        bottomSheetDialog.dismiss();
    }
}
