/*
 * Shows one row per equalizer band, each with a frequency label, a level label and a seek bar, and
 * attaches the per-band listeners. Levels are read through EqualizerState. It returns the saved
 * custom level when the saved preset is -1 and the live equalizer's level otherwise; the seek
 * bar's listener writes those custom levels back. getBandGain and getBandLabel turn a level in
 * hundredths of a dB into the one-decimal dB value used by the labels and the value dialog.
 */
package app.volume.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import prefs.AppPrefs;

public final class EqualizerAdapter extends RecyclerView.Adapter<EqualizerAdapter.BandViewHolder> {
    /**
     * Holds the most recently inflated row view; each onCreateViewHolder call overwrites it.
     */
    public View inflatedView;
    public final Context context;

    public EqualizerAdapter(Context context) {
        this.context = context;
    }

    public final String getBandLabel(int index) {
        float bandGain = getBandGain(index);
        // Only positive gains get a "+", since negative gains carry their own sign: 3.5 gives
        // "+3.5dB", 0.0 gives "0.0dB" and -2.0 gives "-2.0dB".
        StringBuilder sb = bandGain > 0.0f ? new StringBuilder("+") : new StringBuilder();
        sb.append(bandGain);
        sb.append("dB");
        return sb.toString();
    }

    public final float getBandGain(int index) {
        // Fixed symbols so the formatted text can always be parsed back as a float.
        DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
        Integer bandLevel = EqualizerState.getBandLevel(index);
        // Example: a level of 1234 becomes 12.34, is formatted as "12.3" and is returned as 12.3.
        String format = decimalFormat.format(bandLevel != null ? Float.valueOf(bandLevel.intValue() / 100.0f) : null);
        Intrinsics.checkNotNullExpressionValue(format, "dfs.format(getBandLevel(index)?.div(100f))");
        return Float.parseFloat(format);
    }

    @Override
    public final int getItemCount() {
        PackageInfo packageInfo = MyApplication.packageInfo;
        Equalizer equalizer = MyApplication.equalizer;
        if (equalizer != null) {
            // Without an equalizer the list is empty.
            return equalizer.getNumberOfBands();
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(BandViewHolder viewHolder, int position) {
        String valueOf;
        BandViewHolder bandViewHolder = (BandViewHolder) viewHolder;
        // Holders stay out of the recycle pool, so a row's views and listeners stay with the band
        // they were bound to.
        bandViewHolder.setIsRecyclable(false);
        Equalizer equalizer = MyApplication.equalizer;
        if (equalizer != null) {
            TextView textView = bandViewHolder.levelLabel;
            if (textView != null) {
                textView.setText(getBandLabel(position));
            }
            short lowestLevel = equalizer.getBandLevelRange()[0];
            short highestLevel = equalizer.getBandLevelRange()[1];
            SeekBar seekBar = bandViewHolder.seekBar;
            if (seekBar != null) {
                // Example: a range of -1500 to 1500 gives a max of 3000, and a level of 350 gives
                // progress 1850. A missing level puts the bar at 0, the lowest level.
                seekBar.setMax(highestLevel - lowestLevel);
            }
            if (seekBar != null) {
                Integer bandLevel = EqualizerState.getBandLevel(position);
                seekBar.setProgress(bandLevel != null ? bandLevel.intValue() - lowestLevel : 0);
            }
            if (seekBar != null) {
                // The bar can be moved only while the equalizer is switched on in preferences.
                seekBar.setEnabled(EqualizerState.isEqualizerEnabled());
            }
            int centerFreq = equalizer.getCenterFreq((short) position);
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            TextView textView2 = bandViewHolder.frequencyLabel;
            if (textView2 != null) {
                // centerFreq is in milliHertz; frequencies from 1000 Hz on are shown in kHz
                int hertz = centerFreq / 1000;
                // Example: 60000 shows "60", 3600000 shows "3.6k", and 14000000 formats as "14.0"
                // and shows "14k". This formatter uses the default locale, so the decimal
                // separator can differ.
                if (hertz < 1000) {
                    valueOf = String.valueOf(hertz);
                } else {
                    String formatData = decimalFormat.format(Float.valueOf(centerFreq / 1000000.0f));
                    Intrinsics.checkNotNullExpressionValue(formatData, "formatData");
                    // A trailing ".0" (in the locale's separator) is dropped so whole kilohertz
                    // show without a decimal part.
                    if (formatData.endsWith(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator() + "0")) {
                        formatData = formatData.substring(0, formatData.length() - 2);
                        Intrinsics.checkNotNullExpressionValue(formatData, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                    }
                    valueOf = formatData.concat("k");
                }
                textView2.setText(valueOf);
            }
            if (seekBar != null) {
                // The change listener is attached after the progress is set, so binding a fresh
                // row stores no level.
                seekBar.setOnSeekBarChangeListener(new BandSeekBarListener(equalizer, position, lowestLevel, bandViewHolder, this));
            }
            if (seekBar != null) {
                seekBar.setOnTouchListener(new ParentTouchLockListener());
            }
            if (textView != null) {
                // Tapping the level label opens this band's value dialog.
                textView.setOnClickListener(new BandButtonListener(this, bandViewHolder, position, lowestLevel, highestLevel));
            }
        }
    }

    @Override
    public final BandViewHolder onCreateViewHolder(android.view.ViewGroup recyclerView, int viewType) {
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        this.inflatedView = LayoutInflater.from(this.context).inflate(2131492920, recyclerView, false);
        return new BandViewHolder(this.inflatedView);
    }

    public static final class EqualizerState {

        /**
         * Throws when AppPrefs has no preferences yet. A missing flag falls back to the live
         * effect's enabled state, or false when there is no equalizer.
         */
        public static final boolean isEqualizerEnabled() {
            SharedPreferences sharedPreferences = AppPrefs.sharedPreferences;
            if (sharedPreferences != null) {
                AudioEffect audioEffect = MyApplication.equalizer;
                return sharedPreferences.getBoolean("equalizer_on", audioEffect != null && audioEffect.getEnabled());
            }
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
            throw null;
        }

        public static Integer getBandLevel(int band) {
            // -1 marks the custom setting written by BandSeekBarListener. Only then are levels
            // read from the band_level_<band> preferences, falling back to the live level, or 0
            // when there is no equalizer.
            if (getCurrentPreset() == -1) {
                SharedPreferences sharedPreferences = AppPrefs.sharedPreferences;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                    throw null;
                }
                String key = "band_level_" + band;
                Equalizer equalizer = MyApplication.equalizer;
                return sharedPreferences.getInt(key, equalizer != null ? equalizer.getBandLevel((short) band) : (short) 0);
            }
            Equalizer equalizer2 = MyApplication.equalizer;
            if (equalizer2 != null) {
                return (int) equalizer2.getBandLevel((short) band);
            }
            // Null occurs only in preset mode with no equalizer; onBindViewHolder treats it as
            // progress 0.
            return null;
        }

        public static int getCurrentPreset() {
            SharedPreferences sharedPreferences = AppPrefs.sharedPreferences;
            if (sharedPreferences != null) {
                Equalizer equalizer = MyApplication.equalizer;
                // A saved preset wins; otherwise the live equalizer's current preset is used, or 0
                // when there is none.
                return sharedPreferences.getInt("equalizer_preset", equalizer != null ? equalizer.getCurrentPreset() : (short) 0);
            }
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
            throw null;
        }
    }

    public final class BandViewHolder extends RecyclerView.ViewHolder {
        public final TextView frequencyLabel;
        public final TextView levelLabel;
        public final SeekBar seekBar;

        public BandViewHolder(View view) {
            super(view);
            // Each view is looked up by id and can be null, which is why every use checks for
            // null.
            Intrinsics.checkNotNull(view);
            this.levelLabel = (TextView) view.findViewById(R.id.band_level);
            this.seekBar = (SeekBar) view.findViewById(R.id.seekbar);
            this.frequencyLabel = (TextView) view.findViewById(R.id.band_label);
        }
    }
}
