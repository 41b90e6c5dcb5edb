/*
 * Lowers the gain in a text field by 0.1 dB per click and keeps the result between minGain and
 * maxGain. Only the field's text changes; no preference, seek bar or effect is touched here.
 */
package app.volume.ui;

import android.text.Editable;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import java.math.BigDecimal;

import kotlin.jvm.internal.Intrinsics;

public final class EqGainStepListener implements View.OnClickListener {
    public final AppCompatEditText editText;
    public final float minGain;
    public final EqBandAdapter adapter;
    public final int bandIndex;
    public final float maxGain;

    public EqGainStepListener(AppCompatEditText appCompatEditText, float min, EqBandAdapter eqBandAdapter, int band, float max) {
        editText = appCompatEditText;
        minGain = min;
        adapter = eqBandAdapter;
        bandIndex = band;
        maxGain = max;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EqBandAdapter eqBandAdapter = this.adapter;
        Intrinsics.checkNotNullParameter(eqBandAdapter, "this$0");
        AppCompatEditText appCompatEditText = editText;
        try {
            Editable typed = appCompatEditText != null ? appCompatEditText.getText() : null;
            // step down by 0.1 from the typed value, or from the stored gain when the field is empty
            float parseFloat = typed != null && typed.length() != 0 ? Float.parseFloat(String.valueOf(typed)) : eqBandAdapter.readBandGain(bandIndex);
            float f = minGain;
            String str;
            // There are three cases. A value below the minimum snaps up to it, a value exactly at
            // the minimum leaves the field as is, and anything above steps down. NaN fails both
            // comparisons and also returns.
            if (!(parseFloat < f)) {
                if (!(parseFloat > f)) {
                    return;
                }
                // Building the BigDecimal from the float's decimal string keeps the step exact:
                // 0.3 gives "0.2", not a binary rounding artefact.
                BigDecimal subtract = new BigDecimal(String.valueOf(parseFloat)).subtract(new BigDecimal("0.1"));
                // Example with minGain -15: -14.95 steps to -15.05, which is below the floor, so
                // the field shows "-15.0".
                if (subtract.floatValue() < f) {
                    if (appCompatEditText == null) {
                        return;
                    }
                    str = String.valueOf(f);
                } else if (subtract.floatValue() > maxGain) {
                    if (appCompatEditText == null) {
                        return;
                    }
                    str = String.valueOf(maxGain);
                } else if (appCompatEditText == null) {
                    return;
                } else {
                    str = String.valueOf(subtract);
                }
                appCompatEditText.setText(str);
                return;
            }
            if (appCompatEditText == null) {
                return;
            }
            appCompatEditText.setText(String.valueOf(f));
        } catch (Exception e) {
            // Unparsable text ends up here and leaves the field unchanged.
            e.printStackTrace();
        }
    }
}
