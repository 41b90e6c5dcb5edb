/*
 * Drives the dialog in which a user types an exact gain for one equalizer band. A tap on the
 * band's level label builds a bottom sheet with a text field, minus, plus and confirm buttons, and
 * one more button handled by AppClickListener. The minus, plus and confirm listeners share that
 * field, the adapter and the band index. The plus button is this class built with the second
 * constructor, and BandMinusListener is its mirror; both only rewrite the text field, keeping it
 * inside the band's range. The band changes only when BandInputConfirmListener moves the seek bar,
 * and that bar's listener stores the level.
 */
package app.volume.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.media.audiofx.AudioEffect;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.R;
import com.briviria.volumeman.activities.MainActivity;

import java.math.BigDecimal;

import kotlin.jvm.internal.Intrinsics;
import app.ui.listeners.AppClickListener;
import prefs.AppPrefs;

/**
 * Mode 0 opens the value dialog for a band; mode 1 raises the value typed in that dialog by 0.1.
 */
public final class BandButtonListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick. The first constructor sets 0 and the second sets 1; any value
     * other than 0 takes the stepping branch.
     */
    public final int mode;
    /**
     * Holds the band's view holder in mode 0 and the dialog's text field in mode 1. onClick casts
     * it by mode, so each constructor's pairing must hold.
     */
    public final Object payload;
    public final EqualizerAdapter adapter;
    public final int bandIndex;
    /**
     * Level limits in hundredths of a dB, as Equalizer.getBandLevelRange reports them. Their
     * meaning depends on the mode: in mode 1 maxLevel is the band's highest level and minLevel its
     * lowest.
     */
    public final short maxLevel;
    public final short minLevel;

    public BandButtonListener(EqualizerAdapter adapter, EqualizerAdapter.BandViewHolder holder, int bandIndex, short maxLevel, short minLevel) {
        this.mode = 0;
        this.adapter = adapter;
        this.payload = holder;
        this.bandIndex = bandIndex;
        this.maxLevel = maxLevel;
        this.minLevel = minLevel;
    }

    public BandButtonListener(AppCompatEditText appCompatEditText, short maxLevel, EqualizerAdapter equalizerAdapter, int bandIndex, short minLevel) {
        this.mode = 1;
        this.payload = appCompatEditText;
        this.maxLevel = maxLevel;
        this.adapter = equalizerAdapter;
        this.bandIndex = bandIndex;
        this.minLevel = minLevel;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        EqualizerAdapter equalizerAdapter = this.adapter;
        Object obj = this.payload;
        switch (mode) {
            case 0:
                EqualizerAdapter.BandViewHolder bandViewHolder = (EqualizerAdapter.BandViewHolder) obj;
                int band = this.bandIndex;
                // In this mode maxLevel holds the band's lowest level and minLevel its highest.
                short lowestLevel = this.maxLevel;
                short highestLevel = this.minLevel;
                Intrinsics.checkNotNullParameter(equalizerAdapter, "this$0");
                Intrinsics.checkNotNullParameter(bandViewHolder, "$holder");
                Context context = equalizerAdapter.context;
                // Without a context, or while the equalizer is switched off in preferences, the
                // tap does nothing. The saved flag falls back to the live effect's enabled state
                // when it was never written.
                if (context != null) {
                    SharedPreferences sharedPreferences = AppPrefs.sharedPreferences;
                    if (sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                        throw null;
                    }
                    AudioEffect audioEffect = MyApplication.equalizer;
                    if (sharedPreferences.getBoolean("equalizer_on", audioEffect != null && audioEffect.getEnabled())) {
                        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
                        MainActivity activity = MainActivity.instance;
                        View inflate = com.briviria.volumeman.activities.MainActivity.Companion.getInstance().getLayoutInflater().inflate(2131492902, null);
                        View findViewById = inflate.findViewById(R.id.dialog_title);
                        Intrinsics.checkNotNullExpressionValue(findViewById, "dialogLayout.findViewById(R.id.dialog_title)");
                        Paint paint = ((TextView) findViewById).getPaint();
                        if (paint != null) {
                            paint.setFakeBoldText(true);
                        }
                        View findViewById2 = inflate.findViewById(R.id.custom_value);
                        Intrinsics.checkNotNullExpressionValue(findViewById2, "dialogLayout.findViewById(R.id.custom_value)");
                        AppCompatEditText appCompatEditText = (AppCompatEditText) findViewById2;
                        TextView textView = bandViewHolder.frequencyLabel;
                        // The hint joins the band's frequency label with the units, so a "14k"
                        // label gives "14kHz/dB".
                        appCompatEditText.setHint(((Object) (textView != null ? textView.getText() : null)) + "Hz/dB");
                        appCompatEditText.setInputType(12290);
                        // At most five characters can be typed, which is enough for a value such
                        // as -15.0.
                        appCompatEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                        // The field starts at the one-decimal gain from getBandGain, so the first
                        // step begins from the value the label shows.
                        appCompatEditText.setText(String.valueOf(equalizerAdapter.getBandGain(band)));
                        AppCompatImageButton appCompatImageButton = (AppCompatImageButton) inflate.findViewById(2131296369);
                        if (appCompatImageButton != null) {
                            appCompatImageButton.setImageDrawable(MyApplication.AppServices.getDrawable(context, 2131230851));
                        }
                        if (appCompatImageButton != null) {
                            // Minus receives lowestLevel as its lower bound and highestLevel as
                            // its upper bound. The plus button below receives the same two values
                            // in reverse argument order, because the mode-1 constructor takes the
                            // upper bound first.
                            appCompatImageButton.setOnClickListener(new BandMinusListener(appCompatEditText, lowestLevel, equalizerAdapter, band, highestLevel));
                        }
                        AppCompatImageButton appCompatImageButton2 = (AppCompatImageButton) inflate.findViewById(2131296371);
                        if (appCompatImageButton2 != null) {
                            appCompatImageButton2.setImageDrawable(MyApplication.AppServices.getDrawable(context, 2131230825));
                        }
                        if (appCompatImageButton2 != null) {
                            appCompatImageButton2.setOnClickListener(new BandButtonListener(appCompatEditText, highestLevel, equalizerAdapter, band, lowestLevel));
                        }
                        MaterialButton materialButton = (MaterialButton) inflate.findViewById(2131296368);
                        Paint paint2 = materialButton != null ? materialButton.getPaint() : null;
                        if (paint2 != null) {
                            paint2.setFakeBoldText(true);
                        }
                        if (materialButton != null) {
                            materialButton.setOnClickListener(new AppClickListener(4, bottomSheetDialog));
                        }
                        MaterialButton materialButton2 = (MaterialButton) inflate.findViewById(2131296370);
                        Paint paint3 = materialButton2 != null ? materialButton2.getPaint() : null;
                        if (paint3 != null) {
                            paint3.setFakeBoldText(true);
                        }
                        if (materialButton2 != null) {
                            // Confirm receives the lowest level because the seek bar's progress is
                            // counted from it.
                            materialButton2.setOnClickListener(new BandInputConfirmListener(appCompatEditText, lowestLevel, bandViewHolder, equalizerAdapter, bottomSheetDialog));
                        }
                        bottomSheetDialog.setContentView(inflate);
                        // Taps outside the sheet do not close it, so the dialog does not vanish
                        // from a stray touch.
                        bottomSheetDialog.setCanceledOnTouchOutside(false);
                        bottomSheetDialog.show();
                        return;
                    }
                    return;
                }
                return;
            default:
                AppCompatEditText input = (AppCompatEditText) obj;
                int inputBand = this.bandIndex;
                Intrinsics.checkNotNullParameter(input, "$data");
                Intrinsics.checkNotNullParameter(equalizerAdapter, "this$0");
                float parsed;
                try {
                    // An empty field steps from the band's current gain; non-numeric text ends
                    // the click with no change.
                    CharSequence typed = input.getText();
                    parsed = typed != null && typed.length() != 0 ? Float.parseFloat(String.valueOf(typed)) : equalizerAdapter.getBandGain(inputBand);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Clamping comes before stepping. A value above the top is pulled down to the top.
                // A value exactly at the top, or NaN, which compares false both ways, leaves the
                // field unchanged.
                short upperLevel = this.maxLevel;
                String valueOf;
                try {
                    float upperLimit = upperLevel / 100.0f;
                    if (parsed > upperLimit) {
                        valueOf = String.valueOf(upperLimit);
                    } else {
                        if (!(parsed < upperLimit)) {
                            return;
                        }
                        // Building the BigDecimal from the float's decimal text keeps the step
                        // exact: 1.2 becomes 1.3, whereas 1.2f + 0.1f gives 1.3000001.
                        BigDecimal add = new BigDecimal(String.valueOf(parsed)).add(new BigDecimal("0.1"));
                        // Example with a top of 1500 (15.0): 14.95 steps to 15.05, which is above
                        // the top, so the field shows "15.0".
                        if (add.floatValue() > upperLimit) {
                            valueOf = String.valueOf(upperLimit);
                        } else {
                            float floatValue = add.floatValue();
                            short lowerLevel = this.minLevel;
                            float lowerLimit = lowerLevel / 100.0f;
                            // A stepped value still below the bottom is raised to it. With a
                            // bottom of -1500, -20 steps to -19.9 and the field shows "-15.0".
                            // Otherwise the BigDecimal's text, such as "3.6", is shown.
                            valueOf = floatValue < lowerLimit ? String.valueOf(lowerLimit) : String.valueOf(add);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    input.setText(valueOf);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
