/*
 * Click handler whose two KeyEvent.Callback fields are cast according to action. Action 0 shows
 * the donate popup menu on the about screen, and action 1 steps a bass boost percentage field down
 * by 0.1. Any other value steps a loudness field in decibels down by 0.1. The stepping branches
 * read the current text, or a fallback when it is empty, subtract 0.1 with BigDecimal, clamp the
 * result and write it back.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.PopupMenu;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.material.button.MaterialButton;
import com.briviria.volumeman.activities.AboutActivity;
import com.briviria.volumeman.activities.EqProActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class MultiActionClickListener implements View.OnClickListener {

    // 0 - donate menu popup
    // 1 - Bass Boost
    // other - Loudness Enhancer
    public final int action;

    /**
     * Cast to an AboutActivity or to an edit text, depending on action; a pair that does not match
     * the action throws ClassCastException outside the try blocks.
     */
    public final KeyEvent.Callback target;
    /**
     * The donate MaterialButton, the bass boost SeekBar or the EqProActivity, matching target.
     */
    public final KeyEvent.Callback source;

    public MultiActionClickListener(KeyEvent.Callback target, KeyEvent.Callback source, int action) {
        this.action = action;
        this.target = target;
        this.source = source;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0 -> {
                AboutActivity activity = (AboutActivity) target;
                MaterialButton btnDonate = (MaterialButton) source;

                AboutActivity instance = AboutActivity.instance;

                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(btnDonate, "$btnDonate");

                // The popup is anchored to the donate button.
                PopupMenu popupMenu = new PopupMenu(activity, btnDonate);
                popupMenu.getMenuInflater().inflate(2131558406, popupMenu.getMenu());

                // Menu item clicks go to an AboutMenuListener bound to the same activity.
                popupMenu.setOnMenuItemClickListener(new AboutMenuListener(activity));

                popupMenu.show();
            }
            case 1 -> {
                AppCompatEditText bassBoostFrequency = (AppCompatEditText) target;
                SeekBar bassBoostSeekbar = (SeekBar) source;

                EqProActivity instance = EqProActivity.instance;

                Intrinsics.checkNotNullParameter(bassBoostFrequency, "$data");
                Intrinsics.checkNotNullParameter(bassBoostSeekbar, "$bassBoostSeekbar");

                try {
                    // An empty field starts from the seek bar below; non-numeric text throws, and
                    // the exception is only logged, so the text stays unchanged.
                    CharSequence typed = bassBoostFrequency.getText();

                    // A negative value is set to 0.0 at once, without the 0.1 step.
                    if (typed != null && typed.length() != 0 && Float.parseFloat(String.valueOf(typed)) < 0) bassBoostFrequency.setText("0.0");
                    else {
                        CharSequence bassBoostFrequencyCharSequence = bassBoostFrequency.getText();

                        // Empty text falls back to the seek bar position as a percentage; for
                        // example, progress 50 of max 200 gives 25.0.
                        String bassBoostFrequencyValue = bassBoostFrequencyCharSequence == null || bassBoostFrequencyCharSequence.length() == 0
                                ?
                                new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format((float) (bassBoostSeekbar.getProgress() / (float) bassBoostSeekbar.getMax() * 100))
                                :
                                String.valueOf(bassBoostFrequency.getText());

                        float frequency = Float.parseFloat(bassBoostFrequencyValue);

                        // Building the BigDecimal from the float's string keeps its decimal
                        // digits, so 25.0 steps exactly to 24.9.
                        BigDecimal tmp = new BigDecimal(String.valueOf(frequency));
                        tmp = tmp.subtract(new BigDecimal("0.1"));

                        // Results are clamped to 0.0–100.0: 0.05 steps to -0.05 and becomes 0.0,
                        // while 150.0 steps to 149.9 and becomes 100.0.
                        if (tmp.floatValue() < 0) bassBoostFrequency.setText("0.0");
                        else bassBoostFrequency.setText(tmp.floatValue() > 100 ? "100.0" : String.valueOf(tmp));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            default -> {
                AppCompatEditText loudnessDb = (AppCompatEditText) target;
                EqProActivity activity = (EqProActivity) source;

                EqProActivity instance = EqProActivity.instance;

                Intrinsics.checkNotNullParameter(loudnessDb, "$data");
                Intrinsics.checkNotNullParameter(activity, "this$0");

                try {
                    // With empty text the stored loudness level is the start value.
                    CharSequence typed = loudnessDb.getText();
                    float decibels = typed != null && typed.length() != 0 ? Float.parseFloat(String.valueOf(typed)) : EqProActivity.EqProPrefs.getLoudnessLevel();

                    // Bounds come from the activity's loudnessMinValue and loudnessMaxValue; a
                    // value already below the minimum is set to the minimum without stepping.
                    if (decibels < activity.loudnessMinValue) loudnessDb.setText(String.valueOf(activity.loudnessMinValue));
                    else {
                        BigDecimal tmp = new BigDecimal(String.valueOf(decibels));
                        tmp = tmp.subtract(new BigDecimal("0.1"));

                        // Same clamp as the bass boost branch, against the activity's bounds; for
                        // example, text 12.3 becomes 12.2 when that lies within them.
                        if (tmp.floatValue() < activity.loudnessMinValue) loudnessDb.setText(String.valueOf(activity.loudnessMinValue));
                        else loudnessDb.setText((tmp.floatValue() > activity.loudnessMaxValue) ? String.valueOf(activity.loudnessMaxValue) : String.valueOf(tmp));
                    }
                } catch (Exception exception) {
                    // Non-numeric text only logs the exception, so the field keeps its text.
                    exception.printStackTrace();
                }
            }
        }
    }

}
