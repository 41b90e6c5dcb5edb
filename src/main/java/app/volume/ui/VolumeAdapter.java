/*
 * Shows one card per audio stream in the static active arrays, each with an icon, a title, the
 * current level as text and a seek bar ranged to the stream's maximum from the AudioManager. The
 * three active arrays are parallel and indexed by position; they start as the first five entries
 * of the seven-entry full lists. Card radius and elevation come from SettingsActivity values,
 * scaled by display density. Each row gets a VolumeSeekListener that applies user moves to the
 * stream and keeps the row in sync; the dialog field is shared with those listeners.
 */
package app.volume.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.activities.SettingsActivity;

import prefs.AppPrefs;

public final class VolumeAdapter extends RecyclerView.Adapter<VolumeAdapter.VolumeViewHolder> {
    public static final Integer[] allIconIds;
    public static final Integer[] allTitleIds;
    public static final Integer[] allStreamTypes;
    public static final Integer[] iconIds;
    public static final Integer[] titleIds;
    public static final Integer[] streamTypes;
    /**
     * These are mutable and static, so whatever replaces them must keep all three the same length
     * and aligned, because getItemCount reads only activeStreamTypes.
     */
    public static Integer[] activeIconIds;
    public static Integer[] activeTitleIds;
    public static Integer[] activeStreamTypes;
    /**
     * The most recently inflated row view; each onCreateViewHolder call overwrites it.
     */
    public View inflatedView;
    /**
     * Created and shown by VolumeSeekListener; one dialog exists per adapter and is shared by all
     * rows.
     */
    public AlertDialog dialog;
    public final Context context;

    /**
     * In percentage mode, which is the default, the ratio is truncated: 7 of 15 gives 46.67 and
     * reads 46%, while the other mode reads 7/15. Float division means a max of 0 with current 0
     * gives NaN, which the int cast turns into 0%.
     */
    public static String formatVolume(int current, int max) {
        SharedPreferences settings = AppPrefs.settings;
        return settings.getBoolean("percentage_mode", true) ? (int) ((float) current / max * 100) + "%" : current + "/" + max;
    }

    @Override
    public final void onBindViewHolder(VolumeViewHolder viewHolder, int position) {
        VolumeViewHolder holder = (VolumeViewHolder) viewHolder;
        Context context = this.context;
        if (context != null) {
            // Multiplying by density and adding 0.5 before truncating rounds dp to whole pixels: 6
            // at density 2.75 is 16.5, plus 0.5 gives 17.
            float radius = (int) (SettingsActivity.SettingsValues.getCardRadius() * context.getResources().getDisplayMetrics().density + 0.5F);
            float elevation = (int) (SettingsActivity.SettingsValues.getCardElevation() * context.getResources().getDisplayMetrics().density + 0.5F);
            CardView cardView = holder.cardView;
            if (cardView != null) {
                cardView.setRadius(radius);
            }

            if (cardView != null) {
                cardView.setCardElevation(elevation);
            }
        }

        ImageView iconView = holder.iconView;
        if (iconView != null) {
            iconView.setImageResource(activeIconIds[position]);
        }

        ImageView tintIconView = holder.tintIconView;
        if (context != null) {
            int color = ContextCompat.getColor(context, MyApplication.AppServices.getThemeColorRes(context));
            if (iconView != null) {
                iconView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            if (tintIconView != null) {
                tintIconView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }

        if (tintIconView != null) {
            // The lock icon is visible only while the global lock is on and this position's lock
            // key, which defaults to true, is set. The keys follow the row position, not the
            // stream type.
            tintIconView.setVisibility(AppPrefs.sharedPreferences.getBoolean("volume_lock_on", false) & AppPrefs.sharedPreferences.getBoolean("volume_lock_" + position, true) ? 0 : 8);
        }

        TextView labelView = holder.labelView;
        if (labelView != null) {
            labelView.setText(activeTitleIds[position].intValue());
        }

        Paint paint = null;
        if (labelView != null) {
            paint = labelView.getPaint();
        }

        if (paint != null) {
            paint.setFakeBoldText(true);
        }

        // The current level and maximum are read live for this row's stream on every bind.
        int current = MyApplication.AppServices.getAudioManager().getStreamVolume(activeStreamTypes[position]);
        int max = MyApplication.AppServices.getAudioManager().getStreamMaxVolume(activeStreamTypes[position]);
        TextView valueView = holder.valueView;
        if (valueView != null) {
            valueView.setText(formatVolume(current, max));
        }

        SeekBar seekBar = holder.seekBar;
        if (seekBar != null) {
            // Max is set before progress, so the new level is not clamped to a smaller earlier
            // max.
            seekBar.setMax(max);
        }

        if (seekBar != null) {
            seekBar.setProgress(current);
        }

        if (seekBar != null) {
            // A fresh listener on each bind captures this position and the maximum just read.
            seekBar.setOnSeekBarChangeListener(new VolumeSeekListener(position, this, holder, max));
        }
    }

    @Override
    public final VolumeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.inflatedView = LayoutInflater.from(this.context).inflate(2131493025, parent, false);
        return new VolumeViewHolder(inflatedView);
    }

    public VolumeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return activeStreamTypes.length;
    }

    static {
        allIconIds = new Integer[]{2131230869, 2131230845, 2131230826, 2131230829, 2131230847, 2131230874, 2131230848};
        allTitleIds = new Integer[]{2131886396, 2131886394, 2131886391, 2131886393, 2131886392, 2131886395, 2131886397};
        allStreamTypes = new Integer[]{2, 3, 4, 0, 6, 5, 1};
        // The default lists hold the first five entries of the full lists.
        iconIds = new Integer[5];
        System.arraycopy(allIconIds, 0, iconIds, 0, 5);
        titleIds = new Integer[5];
        System.arraycopy(allTitleIds, 0, titleIds, 0, 5);
        streamTypes = new Integer[5];
        System.arraycopy(allStreamTypes, 0, streamTypes, 0, 5);
        // The active lists start as the default arrays themselves, not as copies of them.
        activeIconIds = iconIds;
        activeTitleIds = titleIds;
        activeStreamTypes = streamTypes;
    }

    public final class VolumeViewHolder extends RecyclerView.ViewHolder {
        public final CardView cardView;
        public final ImageView iconView;
        public final ImageView tintIconView;
        public final TextView labelView;
        public final TextView valueView;
        public final SeekBar seekBar;

        /**
         * Looks each view up once per created row, so every later bind reuses the same references.
         */
        public VolumeViewHolder(View view) {
            super(view);
            this.cardView = (CardView) view.findViewById(2131296401);
            this.iconView = (ImageView) view.findViewById(2131296541);
            this.tintIconView = (ImageView) view.findViewById(2131296537);
            this.labelView = (TextView) view.findViewById(2131296872);
            this.valueView = (TextView) view.findViewById(2131296905);
            this.seekBar = (SeekBar) view.findViewById(2131296761);
        }
    }
}
