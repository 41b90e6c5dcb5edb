package app.volume.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.ui.options.OptionsFragment;
import prefs.AppPrefs;

/**
 * Saves the chosen volume locks and, when the given output is the current one,
 * moves the selection in the output list to it
 */
public final class OutputLockRunnable implements Runnable {
    /**
     * Each true entry at index i saves "volume_lock_i" as true. False entries leave their existing
     * saved value unchanged.
     */
    public final Boolean[] lockStates;
    public final int outputIndex;
    public final ModeSettings adapter;
    public final RecyclerView.ViewHolder holder;

    @Override
    public final void run() {
        Boolean[] arrState = lockStates;
        ModeSettings modeSettings = adapter;

        int length = arrState.length;
        int id = 0;
        boolean state;
        // The loop keeps id equal to i, so each key matches its array position.
        for (int i = 0, k; i < length; i = k) {
            state = arrState[i];
            k = i + 1;
            if (state) {
                SharedPreferences.Editor editor = AppPrefs.sharedPreferencesEditor;
                editor.putBoolean("volume_lock_" + id, true);

                editor.commit();
            }

            id += 1;
        }


        ModeSettings.OutputHolder output;
        // The on-screen selection only moves when this output is the currently active one.
        if (ModeSettings.OutputPrefs.getOutputMode() == outputIndex) {
            Context context = modeSettings.context;
            RecyclerView outputList = OptionsFragment.OutputListHolder.getOutputList();
            // The previous row is looked up by its adapter position. A row that is not laid out
            // has no holder and is bound with its plain label and an empty mark when it shows.
            RecyclerView.ViewHolder previous = outputList.findViewHolderForAdapterPosition(modeSettings.selectedOutput);
            TextView name = previous != null ? (TextView) previous.itemView.findViewById(2131296695) : null;

            String outputName = (context != null ? context.getString(ModeSettings.labelIds[outputIndex]) : null)
                    + (context != null ? context.getString(2131886263) : null);
            // The previously selected row gets its plain label back before this row receives the
            // joined label.
            if (name != null) name.setText(context != null ? context.getString(ModeSettings.labelIds[modeSettings.selectedOutput]) : null);

            output = (ModeSettings.OutputHolder) holder;
            state = true;

            if (previous != null) {
                RadioButton old = (RadioButton) previous.itemView.findViewById(2131296696);
                old.setChecked(false);
            }

            TextView title = output.titleView;
            if (title != null) {
                title.setText(outputName);
            }

            CompoundButton cb = output.radioButton;
            if (cb != null) {
                cb.setChecked(state);
            }

            // This is updated last because the steps above still need the old index to find and
            // uncheck the previous row.
            modeSettings.selectedOutput = outputIndex;
        }
    }
    public OutputLockRunnable(Boolean[] arrState, int index, ModeSettings adapter, RecyclerView.ViewHolder holder) {
        this.lockStates = arrState;
        this.outputIndex = index;
        this.adapter = adapter;
        this.holder = holder;
    }
}
