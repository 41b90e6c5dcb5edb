/*
 * Saves the option picked in an effect's choice dialog, then closes the dialog. The index is
 * written under "fx_" + the effect key + "_value" and committed synchronously. The row's value
 * label is then refreshed through its SwitchHolder from options[getEffectValue(which)].
 */
package app.volume.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import prefs.AppPrefs;

import kotlin.jvm.internal.Intrinsics;

public final class ChoiceItemClickListener implements DialogInterface.OnClickListener {

    /**
     * This is the row position of the effect, not the picked item, which arrives as onClick's
     * second argument.
     */
    public final int which;
    public final RecyclerView.ViewHolder holder;
    public final String[] values;

    public ChoiceItemClickListener(int i, RecyclerView.ViewHolder viewHolder, String[] strArr) {
        this.which = i;
        this.holder = viewHolder;
        this.values = strArr;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        RecyclerView.ViewHolder viewHolder = this.holder;
        String[] options = this.values;
        Intrinsics.checkNotNullParameter(viewHolder, "$holder");
        SharedPreferences.Editor editor = AppPrefs.sharedPreferencesEditor;
        if (editor != null) {
            // Picking the third option stores the integer 2. A null editor skips to the
            // uninitialized-property exception at the end.
            editor.putInt("fx_" + EffectsAdapter.EffectUtils.getEffectKey(which) + "_value", i);
            SharedPreferences.Editor editor2 = AppPrefs.sharedPreferencesEditor;
            if (editor2 != null) {
                editor2.commit();
                TextView textView = ((EffectsAdapter.SwitchHolder) viewHolder).valueView;
                if (textView != null) {
                    // The label index is read back through getEffectValue, not taken from i. A
                    // null options array clears the label.
                    textView.setText(options != null ? options[EffectsAdapter.EffectUtils.getEffectValue(which)] : null);
                }
                dialogInterface.dismiss();
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
        throw null;
    }
}
