/*
 * Steps the number in an effect value field up by 0.1 when the plus button is clicked. The result
 * is kept within minValue and maxValue and written back to the same field. Parse failures are only
 * logged.
 */
package app.volume.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import java.math.BigDecimal;

import kotlin.jvm.internal.Intrinsics;

public final class IncrementClickListener implements View.OnClickListener {

    public final AppCompatEditText input;
    public final float maxValue;
    public final int position;
    /**
     * This scales the stored integer value to the shown number: stored 35 with divisor 10 starts
     * an empty field at 3.5.
     */
    public final float divisor;
    public final float minValue;

    public IncrementClickListener(AppCompatEditText appCompatEditText, float maxValue, int position, float divisor, float minValue) {
        this.input = appCompatEditText;
        this.maxValue = maxValue;
        this.position = position;
        this.divisor = divisor;
        this.minValue = minValue;
    }

    @Override
    public final void onClick(View view) {
        String str;
        int i = this.position;
        AppCompatEditText appCompatEditText = this.input;
        Intrinsics.checkNotNullParameter(appCompatEditText, "$data");
        try {
            // An empty field steps from the stored value; non-numeric text throws and is caught
            // below.
            CharSequence typed = appCompatEditText.getText();
            float parseFloat = typed != null && typed.length() != 0 ? Float.parseFloat(String.valueOf(typed)) : ((float) EffectsAdapter.EffectUtils.getEffectValue(i)) / this.divisor;
            float f = this.maxValue;
            // A value already above the maximum snaps down to it. A value exactly at the maximum
            // leaves the field untouched.
            if (parseFloat > f) {
                str = String.valueOf(f);
            } else if (parseFloat < f) {
                // Step up by 0.1, clamped to the allowed range
                BigDecimal decimal = new BigDecimal(String.valueOf(parseFloat)).add(new BigDecimal("0.1"));
                if (decimal.floatValue() > f) {
                    // For example, 0.95 with maximum 1.0 steps to 1.05 and is clamped to "1.0".
                    str = String.valueOf(f);
                } else if (decimal.floatValue() < this.minValue) {
                    str = String.valueOf(this.minValue);
                } else {
                    str = String.valueOf(decimal);
                }
            } else {
                return;
            }
            appCompatEditText.setText(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
