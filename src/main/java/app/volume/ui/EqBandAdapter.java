/*
 * Shows one row per equalizer band, each with a frequency label, a gain label and a seek bar.
 * Binding reads the selected preset index and band levels from shared preferences: the last preset
 * uses the stored levels, and any other preset uses EqProActivity.presetBands, whose entries are
 * hundredths of a dB. Each seek bar gets an EqBandSeekListener that stores changes and applies
 * them to the post-EQ stage. AppPrefs.sharedPreferences and EqProActivity.postEq must be set
 * before any row is bound.
 */
package app.volume.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.activities.EqProActivity;

import kotlin.jvm.internal.Intrinsics;
import prefs.AppPrefs;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.Locale;

public final class EqBandAdapter extends RecyclerView.Adapter<EqBandAdapter.EqBandHolder> {
    public final Context context;
    /**
     * Holds the last row view inflated; each onCreateViewHolder call overwrites it.
     */
    public View inflatedView;

    public final class EqBandHolder extends RecyclerView.ViewHolder {
        public final TextView freqLabel;
        public final TextView gainLabel;
        public final SeekBar seekBar;

        public EqBandHolder(View view) {
            super(view);
            Intrinsics.checkNotNull(view);
            this.gainLabel = (TextView) view.findViewById(2131296493);
            this.seekBar = (SeekBar) view.findViewById(2131296758);
            this.freqLabel = (TextView) view.findViewById(2131296492);
        }
    }

    /**
     * Each accessor throws Kotlin's uninitialized-property exception when
     * AppPrefs.sharedPreferences is unset, rather than returning a default.
     */
    public static final class EqPrefs {
        public static float getBandLevel(int band) {
            if (AppPrefs.sharedPreferences != null) {
                // The default, the band's live gain in EqProActivity.postEq, is evaluated on every
                // call, so postEq must exist even when a level is already stored.
                return AppPrefs.sharedPreferences.getFloat("pro_band_level_" + band, EqProActivity.postEq.getBand(band).getGain());
            }
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
            throw null;
        }

        public static int getPresetIndex() {
            if (AppPrefs.sharedPreferences != null) {
                return AppPrefs.sharedPreferences.getInt("pro_preset_index", 0);
            }
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
            throw null;
        }

        public static boolean isEqOn() {
            if (AppPrefs.sharedPreferences != null) {
                return AppPrefs.sharedPreferences.getBoolean("eq_pro_on", false);
            }
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
            throw null;
        }
    }

    public EqBandAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        EqProActivity eqProActivity = EqProActivity.instance;
        // bandFrequencies and every presetBands row need at least this many entries, since
        // onBindViewHolder indexes them by position.
        return EqProActivity.bandCount;
    }

    @Override
    public final EqBandHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        View inflate = LayoutInflater.from(this.context).inflate(2131492919, recyclerView, false);
        this.inflatedView = inflate;
        return new EqBandHolder(inflate);
    }

    @Override
    public final void onBindViewHolder(EqBandHolder viewHolder, int position) {
        String[] stringArray;
        int intValue;
        EqBandHolder eqBandHolder = (EqBandHolder) viewHolder;
        // Holders stay out of the recycle pool, so a row's views and listeners are not reused for
        // another band.
        eqBandHolder.setIsRecyclable(false);
        TextView textView = eqBandHolder.gainLabel;
        if (textView != null) {
            textView.setText(formatBandGain(position));
        }
        SeekBar seekBar = eqBandHolder.seekBar;
        // gain range is -15 dB to +15 dB in steps of 0.01 dB
        if (seekBar != null) {
            // That is 3000 steps: progress p stands for p / 100 - 15 dB, so 0 is -15 dB and 1500
            // is 0 dB.
            seekBar.setMax((int) (100 * 30.0f));
        }
        if (seekBar != null) {
            seekBar.setEnabled(EqPrefs.isEqOn());
        }
        int frequency = EqProActivity.bandFrequencies[position];
        TextView textView2 = eqBandHolder.freqLabel;
        if (textView2 != null) {
            String valueOf = String.valueOf(frequency);
            // Integer division drops the fraction: 16000 shows as "16k" and 1500 as "1k".
            if (frequency >= 1000) {
                valueOf = (frequency / 1000) + "k";
            }
            textView2.setText(valueOf);
        }
        Context context = this.context;
        Resources resources;
        if (context != null && (resources = context.getResources()) != null) {
            stringArray = resources.getStringArray(2130903041);
        } else {
            // Without resources the seek bar position is left unset, and the listener receives a
            // null preset list.
            stringArray = null;
        }
        if (stringArray != null && seekBar != null) {
            // the last preset is the custom one, taken from the stored band levels
            if (EqPrefs.getPresetIndex() == stringArray.length - 1) {
                // Example: a stored level of 3.5 dB gives (3.5 + 15) * 100 = 1850.
                intValue = (int) ((EqPrefs.getBandLevel(position) - -15.0f) * 100);
            } else {
                // An entry of 300 (3.0 dB) maps to 300 + 1500 = 1800.
                intValue = EqProActivity.presetBands[EqPrefs.getPresetIndex()][position].intValue() - ((int) (100 * -15.0f));
            }
            seekBar.setProgress(intValue);
        }
        if (seekBar != null) {
            // The listener is attached after setProgress, so the position set above does not reach
            // this new listener.
            seekBar.setOnSeekBarChangeListener(new EqBandSeekListener(position, stringArray, eqBandHolder, this));
        }
        if (seekBar != null) {
            seekBar.setOnTouchListener(new NoInterceptTouchListener());
        }
        if (textView != null) {
            textView.setOnClickListener(new EqClickListener(this, eqBandHolder, position));
        }
    }

    /**
     * 2.5 gives "+2.5", while zero and negatives come out as "0.0" or "-3.0".
     */
    public final String formatBandGain(int band) {
        float readBandGain = readBandGain(band);
        if (readBandGain > 0.0f) {
            return "+" + readBandGain;
        }
        return String.valueOf(readBandGain);
    }

    /**
     * Returns the shown gain rounded to one decimal: the preset entry / 100, or the stored level
     * when the custom preset is selected or the names can't be read; 3.47 becomes "3.5", then
     * 3.5f.
     */
    public final float readBandGain(int band) {
        String[] stringArray;
        Format format = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
        float bandLevel = EqPrefs.getBandLevel(band);
        Context context = this.context;
        Resources resources;
        if (context != null && (resources = context.getResources()) != null) {
            stringArray = resources.getStringArray(2130903041);
        } else {
            stringArray = null;
        }
        float data;
        if (stringArray != null && EqPrefs.getPresetIndex() != stringArray.length - 1) {
            data = EqProActivity.presetBands[EqPrefs.getPresetIndex()][band].intValue() / 100.0f;
        } else {
            data = bandLevel;
        }
        String formatted = format.format(Float.valueOf(data));
        // US symbols keep the point that Float.parseFloat reads, whatever the default locale.
        Intrinsics.checkNotNullExpressionValue(formatted, "dfs.format(data)");
        return Float.parseFloat(formatted);
    }
}
