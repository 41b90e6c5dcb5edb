/*
 * Rebuilds every row from stored state each time it is bound: three radio rows whose position is
 * the output mode, and one trailing switch row, all read through OutputPrefs from
 * AppPrefs.sharedPreferences. onBindViewHolder marks the row whose position equals the stored
 * mode, records that position in selectedOutput, and makes every row clickable or not from the
 * stored output_source_on flag. The click listeners receive this adapter and the holder, so they
 * reach selectedOutput and the row views, while applyOutput restarts OutputService after a change.
 */
package app.volume.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.R;
import com.briviria.volumeman.services.OutputService;

import app.ui.listeners.MultiClickListener;
import prefs.AppPrefs;

/**
 * The output list of the options tab: one row with a radio button per output mode (0 normal or
 * headphones, 1 earpiece, 2 speaker), then a last row with the ear-mode switch.
 */
public final class ModeSettings extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Output names by mode; the row position is the mode.
     */
    public static final Integer[] labelIds = {
            R.string.output_headphones,
            R.string.output_earpiece,
            R.string.output_speaker
    };
    /**
     * Icons in the same order as labelIds; both are indexed by row position, so the two arrays
     * must keep equal length and order.
     */
    private static final Integer[] iconIds = {
            R.drawable.ic_output_headphones,
            R.drawable.ic_output_earpiece,
            R.drawable.ic_output_speaker
    };
    /**
     * Used both to inflate the rows and to resolve the label strings.
     */
    public final Context context;
    /**
     * The row that shows the mark.
     */
    public int selectedOutput;

    /**
     * The stored output state.
     */
    public static final class OutputPrefs {
        /**
         * Reads output_source_on, false when never stored; while false every row is left
         * unclickable.
         */
        public static boolean isOutputOn() {
            return AppPrefs.sharedPreferences.getBoolean("output_source_on", false);
        }

        /**
         * Defaults to 0, so until a mode is stored the first row is the marked one.
         */
        public static int getOutputMode() {
            return AppPrefs.sharedPreferences.getInt("output_mode", 0);
        }

        public static boolean isEarModeOn() {
            return AppPrefs.sharedPreferences.getBoolean("ear_mode_on", false);
        }

        /**
         * Starts OutputService anew, so it routes the stored mode again.
         */
        public static void applyOutput(Context context) {
            // Without a context there is nothing to start the service from, so the call does
            // nothing.
            if (context == null) {
                return;
            }
            Intent intent = new Intent(context, OutputService.class);
            // Stopping first makes the following start create the service again, instead of only
            // delivering another start command to an instance that is already running.
            context.stopService(intent);
            context.startService(intent);
        }
    }

    public final class OutputHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout item;
        public final ImageView icon;
        public final TextView titleView;
        public final CompoundButton radioButton;

        public OutputHolder(View view) {
            super(view);
            this.item = (ConstraintLayout) view.findViewById(R.id.output_item);
            this.icon = (ImageView) view.findViewById(R.id.ic_output);
            this.titleView = (TextView) view.findViewById(R.id.output_name);
            this.radioButton = (CompoundButton) view.findViewById(R.id.output_radio_btn);
        }
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout item;
        public final SwitchCompat modeSwitch;

        public ViewHolder(View view) {
            super(view);
            this.item = (ConstraintLayout) view.findViewById(R.id.output_item);
            this.modeSwitch = (SwitchCompat) view.findViewById(R.id.output_switch);
        }
    }

    public ModeSettings(Context context) {
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        // Three output rows plus the switch row, 4 items in all.
        return labelIds.length + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // Only the last position, 3, is the switch row (type 1); positions 0 to 2 are output rows
        // (type 0).
        return position == labelIds.length ? 1 : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type picks the holder class, which onBindViewHolder tells apart with
        // instanceof.
        if (viewType == 1) {
            return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_output_switch, parent, false));
        }
        return new OutputHolder(LayoutInflater.from(this.context).inflate(R.layout.item_output, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder is kept out of the recycled pool, so a bound row is not reused for another
        // position.
        holder.setIsRecyclable(false);
        // Read once per bind and applied to whichever kind of row is bound below.
        boolean enabled = OutputPrefs.isOutputOn();
        ConstraintLayout item;
        if (holder instanceof ViewHolder) {
            ViewHolder switchHolder = (ViewHolder) holder;
            item = switchHolder.item;
            switchHolder.modeSwitch.setChecked(OutputPrefs.isEarModeOn());
            // Any kind past 3 is MultiClickListener's ear-mode toggle.
            item.setOnClickListener(new MultiClickListener(4, this, holder));
        } else {
            OutputHolder outputHolder = (OutputHolder) holder;
            item = outputHolder.item;
            outputHolder.icon.setImageResource(iconIds[position]);
            // Example: with output_mode 2 only row 2 gets the suffix and a checked radio; rows 0
            // and 1 show the plain name.
            boolean selected = position == OutputPrefs.getOutputMode();
            String name = this.context.getString(labelIds[position]);
            // The stored mode gets the suffix and the mark, as OutputLockRunnable moves them later.
            outputHolder.titleView.setText(selected ? name + this.context.getString(2131886263) : name);
            outputHolder.radioButton.setChecked(selected);
            // A stored mode outside 0 to 2 marks no row and leaves selectedOutput at its previous
            // value.
            if (selected) {
                this.selectedOutput = position;
            }
            // The row's position goes to the listener as the mode that row stands for.
            item.setOnClickListener(new VolumeRowClickListener(this, position, holder, 1));
        }
        // Rows take clicks only while output switching is on, as SwitchCheckListener sets them.
        item.setFocusable(enabled);
        item.setClickable(enabled);
    }
}
