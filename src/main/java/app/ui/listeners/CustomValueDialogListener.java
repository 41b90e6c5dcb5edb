/*
 * Opens a bottom-sheet dialog for typing an exact value for one effect, but only while that effect
 * is switched on: bass boost when kind is 0, loudness for any other kind. Both branches inflate
 * the same layout, prefill the text field, and wire the down, up, cancel and OK buttons to helper
 * listeners that share the field, the activity or seek bar, and the dialog. Bass boost is edited
 * as a percentage of the seek bar range, while loudness starts from the level stored in
 * EqProPrefs. The OK button hands the field, seek bar, activity and dialog to
 * SeekBarTextSyncListener.
 */
package app.ui.listeners;

import android.text.InputFilter;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.R;
import com.briviria.volumeman.activities.EqProActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class CustomValueDialogListener implements View.OnClickListener {
    /**
     * 0 opens the bass boost dialog; any other value opens the loudness dialog.
     */
    public final int kind;

    public final EqProActivity activity;

    public final SeekBar seekBar;

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        SeekBar seekBar = this.seekBar;
        EqProActivity eqProActivity = this.activity;
        switch (kind) {
            default: {
                // A click while loudness is off does nothing, and no dialog is built.
                if (EqProActivity.EqProPrefs.isLoudnessProOn()) {
                    BottomSheetDialog dialog = new BottomSheetDialog(eqProActivity);
                    View dialogLayout = eqProActivity.getLayoutInflater().inflate(2131492902, null);
                    ((TextView) dialogLayout.findViewById(R.id.dialog_title)).getPaint().setFakeBoldText(true);
                    AppCompatEditText customValue = (AppCompatEditText) dialogLayout.findViewById(R.id.custom_value);
                    customValue.setHint(eqProActivity.getString(2131886379) + "/dB");
                    customValue.setInputType(12290);
                    // The loudness field accepts up to seven characters, two more than the bass
                    // boost field.
                    customValue.setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(7)});
                    // The field starts from the stored loudness level, not from the seek bar
                    // position.
                    customValue.setText(String.valueOf(EqProActivity.EqProPrefs.getLoudnessLevel()));
                    AppCompatImageButton btnDown = (AppCompatImageButton) dialogLayout.findViewById(R.id.btn_custom_down);
                    btnDown.setImageDrawable(MyApplication.AppServices.getDrawable(eqProActivity, 2131230851));
                    // The step buttons receive the activity rather than the seek bar, with integer
                    // arguments 2 and 1, where the bass boost branch passes the seek bar with 1
                    // and 0.
                    btnDown.setOnClickListener(new MultiActionClickListener(customValue, eqProActivity, 2));
                    AppCompatImageButton btnUp = (AppCompatImageButton) dialogLayout.findViewById(R.id.btn_custom_up);
                    btnUp.setImageDrawable(MyApplication.AppServices.getDrawable(eqProActivity, 2131230825));
                    btnUp.setOnClickListener(new MultiClickListener(1, customValue, eqProActivity));
                    MaterialButton btnCancel = (MaterialButton) dialogLayout.findViewById(R.id.btn_custom_cancel);
                    btnCancel.getPaint().setFakeBoldText(true);
                    btnCancel.setOnClickListener(new DismissClickListener(dialog, 1));
                    MaterialButton btnOk = (MaterialButton) dialogLayout.findViewById(R.id.btn_custom_ok);
                    btnOk.getPaint().setFakeBoldText(true);
                    // Passing the activity before the seek bar, the reverse of the bass branch,
                    // selects a different SeekBarTextSyncListener constructor, because the two
                    // parameter types differ.
                    btnOk.setOnClickListener(new SeekBarTextSyncListener(customValue, eqProActivity, seekBar, dialog));
                    dialog.setContentView(dialogLayout);
                    // A touch outside the sheet does not close it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                return;
            }
            case 0: {
                if (EqProActivity.EqProPrefs.isBassBoostOn()) {
                    BottomSheetDialog dialog = new BottomSheetDialog(eqProActivity);
                    View dialogLayout = eqProActivity.getLayoutInflater().inflate(2131492902, null);
                    ((TextView) dialogLayout.findViewById(R.id.dialog_title)).getPaint().setFakeBoldText(true);
                    AppCompatEditText customValue = (AppCompatEditText) dialogLayout.findViewById(R.id.custom_value);
                    customValue.setHint(eqProActivity.getString(2131886371) + "/%");
                    customValue.setInputType(8194);
                    // Five characters are enough for a percentage such as 100.0.
                    customValue.setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(5)});
                    // Current strength shown as a percentage of the seek bar range
                    customValue.setText(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(Float.valueOf((float) seekBar.getProgress() / (float) seekBar.getMax() * 100.0f)));
                    AppCompatImageButton btnDown = (AppCompatImageButton) dialogLayout.findViewById(R.id.btn_custom_down);
                    btnDown.setImageDrawable(MyApplication.AppServices.getDrawable(eqProActivity, 2131230851));
                    // Here the step buttons get the seek bar itself, with integer arguments 1 and
                    // 0.
                    btnDown.setOnClickListener(new MultiActionClickListener(customValue, seekBar, 1));
                    AppCompatImageButton btnUp = (AppCompatImageButton) dialogLayout.findViewById(R.id.btn_custom_up);
                    btnUp.setImageDrawable(MyApplication.AppServices.getDrawable(eqProActivity, 2131230825));
                    btnUp.setOnClickListener(new MultiClickListener(0, customValue, seekBar));
                    MaterialButton btnCancel = (MaterialButton) dialogLayout.findViewById(R.id.btn_custom_cancel);
                    btnCancel.getPaint().setFakeBoldText(true);
                    // The cancel listener gets 0 here and 1 in the loudness branch.
                    btnCancel.setOnClickListener(new DismissClickListener(dialog, 0));
                    MaterialButton btnOk = (MaterialButton) dialogLayout.findViewById(R.id.btn_custom_ok);
                    btnOk.getPaint().setFakeBoldText(true);
                    btnOk.setOnClickListener(new SeekBarTextSyncListener(customValue, seekBar, eqProActivity, dialog));
                    dialog.setContentView(dialogLayout);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                return;
            }
        }
    }

    /**
     * Only stores the kind and the two targets; the dialog is built fresh on each click in
     * onClick.
     */
    public CustomValueDialogListener(int kind, SeekBar seekBar, EqProActivity eqProActivity) {
        this.kind = kind;
        this.activity = eqProActivity;
        this.seekBar = seekBar;
    }
}
