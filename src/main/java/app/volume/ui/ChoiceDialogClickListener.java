/*
 * Opens a single-choice dialog for an effect row when that row is clicked, with the effect's
 * stored value preselected. A pick goes to ChoiceItemClickListener, which saves it and relabels
 * the row, and the cancel button just closes the dialog. Nothing opens if the adapter has no
 * context.
 */
package app.volume.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.briviria.volumeman.R;

import kotlin.jvm.internal.Intrinsics;

public final class ChoiceDialogClickListener implements View.OnClickListener {

    public final EffectsAdapter adapter;
    /**
     * These are the choice labels. The index of the picked label is what gets stored, so labels
     * and stored values share one index range.
     */
    public final String[] items;
    public final int position;
    public final RecyclerView.ViewHolder holder;

    public ChoiceDialogClickListener(EffectsAdapter effectsAdapter, String[] strArr, int i, RecyclerView.ViewHolder viewHolder) {
        this.adapter = effectsAdapter;
        this.items = strArr;
        this.position = i;
        this.holder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        EffectsAdapter effectsAdapter = this.adapter;
        String[] options = this.items;
        int i = this.position;
        RecyclerView.ViewHolder viewHolder = this.holder;
        Intrinsics.checkNotNullParameter(effectsAdapter, "this$0");
        Intrinsics.checkNotNullParameter(viewHolder, "$holder");
        Context context = effectsAdapter.context;
        if (context != null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            builder.setTitle(R.string.dialog_effect_options_title);
            builder.setNegativeButton(R.string.dialog_cancel, (DialogInterface.OnClickListener) null);
            // The stored value for this row doubles as the checked index.
            builder.setSingleChoiceItems(options, EffectsAdapter.EffectUtils.getEffectValue(i), (DialogInterface.OnClickListener) new ChoiceItemClickListener(i, viewHolder, options));
            AlertDialog alertDialog = builder.show();
            TextView textView = (TextView) alertDialog.findViewById(R.id.alertTitle);
            // A null title view leaves the text size unchanged.
            if (textView != null) {
                // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the title becomes 20 sp.
                textView.setTextSize(2, 20.0f);
            }
            // A touch outside the dialog does not close it.
            alertDialog.setCanceledOnTouchOutside(false);
        }
    }
}
