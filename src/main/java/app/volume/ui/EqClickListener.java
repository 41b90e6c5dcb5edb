/*
 * Handles two kinds of taps for an equalizer band list, chosen by kind. Kind 0 is bound to a band
 * row. When the eq_pro_on preference is true, it opens a bottom sheet with an edit field prefilled
 * from the adapter's stored gain for that band, two step buttons, cancel and apply. Kind 1 is the
 * listener this class installs on the sheet's second step button: it reads the field, adds 0.1 and
 * writes the result back, clamped between the two float fields. The apply button passes the field,
 * holder, adapter and sheet to EqGainConfirmListener.
 */
package app.volume.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.activities.EqProActivity;

import java.math.BigDecimal;

import app.ui.listeners.DismissClickListener;
import prefs.AppPrefs;

public final class EqClickListener implements View.OnClickListener {
    // 0: opens the band editor sheet, 1: raises the typed value by 0.1 within the bounds
    public final int kind;
    /**
     * The row holder for kind 0 and the band's edit field for kind 1; onClick casts it according
     * to kind.
     */
    public final Object target;
    /**
     * Kind 0 sets this to -15; in the stepping branch it is the ceiling that values are capped to.
     */
    public final float sr;
    public final EqBandAdapter adapter;
    /**
     * Band position, passed to readBandGain and to every listener the sheet creates.
     */
    public final int index;
    /**
     * Kind 0 sets this to 15; in the stepping branch it is the floor that values are lifted to.
     */
    public final float sx;

    @Override
    public final void onClick(View view) {
        EqBandAdapter adapter = this.adapter;
        Object target = this.target;
        // Any kind other than 0 runs the stepping branch.
        switch (this.kind) {
            case 0: {
                EqBandAdapter.EqBandHolder holder = (EqBandAdapter.EqBandHolder) target;
                int index = this.index;
                float sr = this.sr;
                float sx = this.sx;
                Context context = adapter.context;
                // Nothing happens without a context, or while eq_pro_on is false, which is its
                // default.
                if (context != null) {
                    SharedPreferences sharedPreferences = AppPrefs.sharedPreferences;
                    if (sharedPreferences.getBoolean("eq_pro_on", false)) {
                        BottomSheetDialog sheet = new BottomSheetDialog(context);
                        Activity activity = EqProActivity.instance;
                        LayoutInflater layoutInflater;
                        View sheetView;
                        // The layout is inflated through EqProActivity.instance. If that static is
                        // null, the sheet gets no content view, and every lookup below is guarded
                        // so show() still runs.
                        if (activity != null && (layoutInflater = activity.getLayoutInflater()) != null) {
                            sheetView = layoutInflater.inflate(2131492902, null);
                        } else {
                            sheetView = null;
                        }

                        TextView titleView;
                        if (sheetView != null) {
                            titleView = (TextView) sheetView.findViewById(2131296455);
                        } else {
                            titleView = null;
                        }

                        Paint titlePaint;
                        if (titleView != null) {
                            titlePaint = titleView.getPaint();
                        } else {
                            titlePaint = null;
                        }

                        if (titlePaint != null) {
                            titlePaint.setFakeBoldText(true);
                        }

                        AppCompatEditText eq;
                        if (sheetView != null) {
                            eq = (AppCompatEditText) sheetView.findViewById(2131296438);
                        } else {
                            eq = null;
                        }

                        if (eq != null) {
                            TextView labelView = holder.freqLabel;
                            // The hint joins the row's frequency label text with the unit suffix.
                            eq.setHint(String.valueOf(labelView != null ? labelView.getText() : null) + "Hz/dB");
                        }

                        if (eq != null) {
                            eq.setInputType(12290);
                        }

                        if (eq != null) {
                            // Five characters fit a signed value with one decimal, such as -15.0.
                            eq.setFilters((InputFilter[]) new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(5)});
                        }

                        if (eq != null) {
                            eq.setText(String.valueOf(adapter.readBandGain(index)));
                        }

                        AppCompatImageButton firstStepButton;
                        if (sheetView != null) {
                            firstStepButton = (AppCompatImageButton) sheetView.findViewById(2131296369);
                        } else {
                            firstStepButton = null;
                        }

                        if (firstStepButton != null) {
                            firstStepButton.setImageDrawable(MyApplication.AppServices.getDrawable(context, 2131230851));
                        }

                        if (firstStepButton != null) {
                            // This button's listener receives sr then sx, that is -15 and 15 in
                            // that order.
                            firstStepButton.setOnClickListener(new EqGainStepListener(eq, sr, adapter, index, sx));
                        }

                        AppCompatImageButton secondStepButton;
                        if (sheetView != null) {
                            secondStepButton = (AppCompatImageButton) sheetView.findViewById(2131296371);
                        } else {
                            secondStepButton = null;
                        }

                        if (secondStepButton != null) {
                            secondStepButton.setImageDrawable(MyApplication.AppServices.getDrawable(context, 2131230825));
                        }

                        if (secondStepButton != null) {
                            // The arguments go in as sx then sr, so the new stepping listener
                            // holds 15 as its ceiling and -15 as its floor, matching how the
                            // stepping branch compares them.
                            secondStepButton.setOnClickListener(new EqClickListener(eq, sx, adapter, index, sr));
                        }

                        MaterialButton cancelButton;
                        if (sheetView != null) {
                            cancelButton = (MaterialButton) sheetView.findViewById(2131296368);
                        } else {
                            cancelButton = null;
                        }

                        Paint cancelPaint;
                        if (cancelButton != null) {
                            cancelPaint = cancelButton.getPaint();
                        } else {
                            cancelPaint = null;
                        }

                        if (cancelPaint != null) {
                            cancelPaint.setFakeBoldText(true);
                        }

                        if (cancelButton != null) {
                            cancelButton.setOnClickListener(new DismissClickListener(sheet, 2));
                        }

                        MaterialButton applyButton;
                        if (sheetView != null) {
                            applyButton = (MaterialButton) sheetView.findViewById(2131296370);
                        } else {
                            applyButton = null;
                        }

                        Paint applyPaint;
                        if (applyButton != null) {
                            applyPaint = applyButton.getPaint();
                        } else {
                            applyPaint = null;
                        }

                        if (applyPaint != null) {
                            applyPaint.setFakeBoldText(true);
                        }

                        if (applyButton != null) {
                            applyButton.setOnClickListener(new EqGainConfirmListener(eq, sr, holder, adapter, sheet));
                        }

                        if (sheetView != null) {
                            sheet.setContentView(sheetView);
                        }

                        // Touches outside the sheet do not close it.
                        sheet.setCanceledOnTouchOutside(false);
                        sheet.show();
                    }
                }
                return;
            }
            default: {
                AppCompatEditText eq = (AppCompatEditText) target;
                int index = this.index;
                // A field holding only "-" or "." makes parseFloat throw; the exception is printed
                // and the text is left as it was.
                try {
                    CharSequence typed = eq != null ? eq.getText() : null;
                    // An empty field steps from the stored gain.
                    float parsed = typed != null && typed.length() != 0 ? Float.parseFloat(String.valueOf(typed)) : adapter.readBandGain(index);
                    float sr = this.sr;
                    // A value already above the ceiling is replaced by the ceiling without
                    // stepping, so 20 becomes 15.0.
                    if (parsed > sr) {
                        if (eq != null) {
                            eq.setText(String.valueOf(sr));
                        }
                        return;
                    }

                    // A value equal to the ceiling, or NaN, which fails both comparisons, leaves
                    // the field unchanged.
                    if (!(parsed < sr)) {
                        return;
                    }

                    // Adding through a BigDecimal built from the float's string keeps one-decimal
                    // results exact, so 3.2 becomes 3.3 without float rounding residue.
                    BigDecimal stepped = new BigDecimal(String.valueOf(parsed)).add(new BigDecimal("0.1"));
                    // A step past the ceiling clamps to it: 14.95 steps to 15.05, and the field is
                    // written as 15.0.
                    if (stepped.floatValue() > sr) {
                        if (eq != null) {
                            eq.setText(String.valueOf(sr));
                        }
                        return;
                    }

                    float floatValue = stepped.floatValue();
                    float sx = this.sx;
                    // A result below the floor is lifted to it: -20 steps to -19.9, and the field
                    // is written as -15.0.
                    if (floatValue < sx) {
                        if (eq != null) {
                            eq.setText(String.valueOf(sx));
                        }
                        return;
                    }

                    if (eq != null) {
                        // The BigDecimal's own string is written, so 3.2 stepped shows as 3.3.
                        eq.setText(String.valueOf(stepped));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    /**
     * Builds the stepping listener (kind 1) for a band's edit field, with sr as ceiling and sx as
     * floor.
     */
    public EqClickListener(AppCompatEditText target, float sr, EqBandAdapter adapter, int index, float sx) {
        this.kind = 1;
        this.target = target;
        this.sr = sr;
        this.adapter = adapter;
        this.index = index;
        this.sx = sx;
    }

    /**
     * Builds the row listener (kind 0) with fixed bounds -15 and 15, which onClick forwards to the
     * sheet's two step listeners.
     */
    public EqClickListener(EqBandAdapter adapter, EqBandAdapter.EqBandHolder target, int index) {
        this.kind = 0;
        this.adapter = adapter;
        this.target = target;
        this.index = index;
        this.sr = -15.0F;
        this.sx = 15.0F;
    }
}
