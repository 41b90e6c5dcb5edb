/*
 * Steps the value typed in a band's dialog down by 0.1 dB while keeping it inside the band's level
 * range, mirroring BandButtonListener's plus step. Only the text field changes; the band moves
 * when the dialog is confirmed.
 */
package app.volume.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import java.math.BigDecimal;

import kotlin.jvm.internal.Intrinsics;

public final class BandMinusListener implements View.OnClickListener {
    public final EqualizerAdapter adapter;
    public final AppCompatEditText input;
    public final int bandIndex;
    /**
     * Band limits in hundredths of a dB. The dialog passes the band's lowest level here and its
     * highest level as upperLevel.
     */
    public final short lowerLevel;
    public final short upperLevel;

    public BandMinusListener(AppCompatEditText appCompatEditText, short lowerLevel, EqualizerAdapter equalizerAdapter, int bandIndex, short upperLevel) {
        this.input = appCompatEditText;
        this.lowerLevel = lowerLevel;
        this.adapter = equalizerAdapter;
        this.bandIndex = bandIndex;
        this.upperLevel = upperLevel;
    }

    @Override
    public final void onClick(View view) {
        int bandIndex = this.bandIndex;
        AppCompatEditText input = this.input;
        Intrinsics.checkNotNullParameter(input, "$data");
        EqualizerAdapter equalizerAdapter = this.adapter;
        Intrinsics.checkNotNullParameter(equalizerAdapter, "this$0");
        float parsed;
        try {
            // An empty field steps from the band's current gain.
            CharSequence typed = input.getText();
            parsed = typed != null && typed.length() != 0 ? Float.parseFloat(String.valueOf(typed)) : equalizerAdapter.getBandGain(bandIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String valueOf;
        try {
            // Example with a bottom of -1500: -15.0 stays unchanged, -14.95 steps to -15.05 and is
            // clamped to "-15.0", and -20 is raised straight to "-15.0" without a step.
            float lowerLimit = lowerLevel / 100.0f;
            if (parsed < lowerLimit) {
                valueOf = String.valueOf(lowerLimit);
            } else {
                if (!(parsed > lowerLimit)) {
                    return;
                }
                // Subtracting BigDecimals built from the float's decimal text keeps results such
                // as 1.3 - 0.1 = 1.2 free of float noise.
                BigDecimal subtract = new BigDecimal(String.valueOf(parsed)).subtract(new BigDecimal("0.1"));
                if (subtract.floatValue() < lowerLimit) {
                    valueOf = String.valueOf(lowerLimit);
                } else {
                    float floatValue = subtract.floatValue();
                    float upperLimit = upperLevel / 100.0f;
                    // A stepped value still above the top is lowered to it. For example, 20 with a
                    // top of 15.0 steps to 19.9 and is shown as "15.0".
                    valueOf = floatValue > upperLimit ? String.valueOf(upperLimit) : String.valueOf(subtract);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            input.setText(valueOf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
