/*
 * Binds a list of four audio effect rows, three with a seek bar and one with a switch and a preset
 * name, and reads each row's on/off state and value from shared preferences. When nothing is
 * saved, the live effect's own state is used instead. EffectUtils maps a row position from 0 to 3
 * to its effect object, preference key and display text. Binding and SeekBarListener use the same
 * "fx_<key>_value" and "fx_<key>_on" keys, so a value written by one is what the other reads.
 * onCreateViewHolder picks the holder type from getItemViewType. onBindViewHolder styles the card
 * and then attaches listeners only when the effect object exists; otherwise it disables the toggle
 * and shows the container view. isVolumeAdjustable reads the same flags to report whether volume
 * changes are allowed.
 */
package app.volume.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.activities.SettingsActivity;
import prefs.AppPrefs;

/**
 * Adapter class to show and apply effects
 */
public final class EffectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflating, resources and the theme color; binding checks it for null before each
     * use.
     */
    public final Context context;
    /**
     * Holds the view from the most recent onCreateViewHolder call and is overwritten on each call.
     */
    public View lastView;
    /**
     * Title string ids indexed by row position; its length of four sets getItemCount.
     */
    public static final Integer[] labelIds = {
            2131886371,
            2131886389,
            2131886379,
            2131886385
    };
    /**
     * Unit suffix per position, appended by formatValue; position 3 has none because its value is
     * shown as a preset name.
     */
    public static final String[] units = {
            "%",
            "%",
            "dB",
            ""
    };
    /**
     * Icon drawable ids, indexed by row position like labelIds.
     */
    public static final Integer[] iconIds = {
            2131230870,
            2131230872,
            2131230854,
            2131230832
    };
    /**
     * Holder for positions 0 to 2; findViewById returns null when an id is not in the inflated
     * layout, which is why onBindViewHolder null-checks every field.
     */
    public final class SeekBarHolder extends RecyclerView.ViewHolder {
        public final TextView container, titleView, valueView;
        public final ImageView icon;
        public final SwitchCompat toggle;
        public final SeekBar seekBar;
        public final CardView cardView;

        public SeekBarHolder(View view) {
            super(view);
            cardView = view.findViewById(2131296392);
            icon = view.findViewById(2131296535);
            titleView = view.findViewById(2131296866);
            valueView = view.findViewById(2131296903);
            toggle = view.findViewById(2131296814);
            seekBar = view.findViewById(2131296759);
            container = view.findViewById(2131296511);
        }
    }
    /**
     * Holder for the switch row; it has no seek bar, and valueView is looked up by a different id
     * than in SeekBarHolder.
     */
    public final class SwitchHolder extends RecyclerView.ViewHolder {
        public final TextView container, titleView, valueView;
        public final ImageView icon;
        public final SwitchCompat toggle;
        public final CardView cardView;

        public SwitchHolder(View view) {
            super(view);
            cardView = view.findViewById(2131296392);
            icon = view.findViewById(2131296535);
            titleView = view.findViewById(2131296866);
            valueView = view.findViewById(2131296373);
            toggle = view.findViewById(2131296814);
            container = view.findViewById(2131296511);
        }
    }
    /**
     * Static lookups keyed by row position 0 to 3; any other index gives a null effect, a value of
     * 0 or empty text.
     */
    public static final class EffectUtils {
        /**
         * Returns effect according to {@code idx}
         */
        public static AudioEffect getEffect(int idx) {
            // Effects are read from MyApplication fields on every call, so a null field makes that
            // row bind as unavailable.
            switch (idx) {
                case 0:
                    return MyApplication.bassBoost;
                case 1:
                    return MyApplication.virtualizer;
                case 2:
                    return MyApplication.loudnessEnhancer;
                case 3:
                    return MyApplication.presetReverb;
                default:
                    return null;
            }
        }
        /**
         * Returns current value of the {@code idx} effect
         */
        public static int getEffectValue(int idx) {
            // A saved preference takes priority, and the live effect's setting is only the
            // default. For example, with nothing saved and a bass boost strength of 650 this
            // returns 650, but with 300 saved it returns 300 whatever the effect reports.
            switch (idx) {
                case 0: {
                    AudioEffect audioEffect = getEffect(idx);
                    BassBoost bassBoost = audioEffect instanceof BassBoost ? (BassBoost) audioEffect : null;

                    SharedPreferences sp = AppPrefs.sharedPreferences;
                    return sp.getInt("fx_" + getEffectKey(idx) + "_value",
                            bassBoost != null ? bassBoost.getRoundedStrength() : 0);
                }
                case 1: {
                    AudioEffect audioEffect = getEffect(idx);
                    Virtualizer virtualizer = audioEffect instanceof Virtualizer ? (Virtualizer) audioEffect : null;

                    SharedPreferences sp = AppPrefs.sharedPreferences;
                    return sp.getInt("fx_" + getEffectKey(idx) + "_value",
                            virtualizer != null ? virtualizer.getRoundedStrength() : 0);
                }
                case 2: {
                    AudioEffect audioEffect = getEffect(idx);
                    LoudnessEnhancer loudnessEnhancer = audioEffect instanceof LoudnessEnhancer ? (LoudnessEnhancer) audioEffect : null;

                    SharedPreferences sp = AppPrefs.sharedPreferences;
                    return sp.getInt("fx_" + getEffectKey(idx) + "_value",
                            loudnessEnhancer != null ? (int) loudnessEnhancer.getTargetGain() : 0);
                }
                case 3: {
                    AudioEffect audioEffect = getEffect(idx);
                    PresetReverb presetReverb = audioEffect instanceof PresetReverb ? (PresetReverb) audioEffect : null;

                    SharedPreferences sp = AppPrefs.sharedPreferences;
                    return sp.getInt("fx_" + getEffectKey(idx) + "_value",
                            presetReverb != null ? presetReverb.getPreset() : 0);
                }
            }

            // Reached for any index outside 0 to 3.
            return 0;
        }
        /**
         * Returns if effect is active, {@code idx} is the index of an effect
         */
        public static boolean isEffectOn(int idx) {
            SharedPreferences sp = AppPrefs.sharedPreferences;
            AudioEffect effect = getEffect(idx);
            // The effect's enabled state is only a fallback: once "fx_<key>_on" has been stored,
            // it wins. A missing effect defaults to off.
            boolean isOn = effect != null && effect.getEnabled();
            return sp.getBoolean("fx_" + getEffectKey(idx) + "_on", isOn);
        }
        /**
         * Returns effect key according to {@code idx}
         */
        public static String getEffectKey(int idx) {
            switch (idx) {
                case 0:
                    return "bass_boost";
                case 1:
                    return "virtualizer";
                case 2:
                    return "loudness_enhancer";
                case 3:
                    return "preset_reverb";
                default:
                    return "";
            }
        }
        /**
         * Returns effect value with units according to {@code idx}, {@code value} is the value of the effect
         */
        public static String formatValue(int idx, int value) {
            // Strengths for positions 0 and 1 are in tenths of a percent, so 650 prints as
            // "+65.0%". Loudness gain in millibels is divided by 100 to give dB with its sign, so
            // 1500 prints as "+15.0dB" and -250 as "-2.5dB". Other positions get empty text.
            switch (idx) {
                case 0:
                case 1:
                    double convertedValue = value;
                    String unit = units[idx];
                    return "+" + convertedValue/10 + unit;
                case 2:
                    convertedValue = value;
                    unit = units[idx];
                    return (convertedValue >= 0.0 ? "+" + convertedValue/100 + unit: convertedValue/100 + unit);
                default:
                    return "";
            }
        }
    }
    /**
     * Checks if the equalizer, the volume lock or any of the given effects is on
     *
     * @param exception1 index of an effect to check
     * @param exception2 index of an effect to check
     * @param exception3 index of an effect to check
     *
     * @return whether volume is adjustable or not
     */
    public static boolean isVolumeAdjustable(int exception1, int exception2, int exception3) {
        SharedPreferences sp = AppPrefs.sharedPreferences;
        AudioEffect equalizer = MyApplication.equalizer;
        // The equalizer uses the same pattern: a stored "equalizer_on" wins, otherwise the live
        // equalizer's enabled state is used.
        boolean is = sp.getBoolean("equalizer_on", equalizer != null && equalizer.getEnabled())
                || EffectUtils.isEffectOn(exception1)
                || EffectUtils.isEffectOn(exception2)
                || EffectUtils.isEffectOn(exception3);
        // Volume counts as adjustable only when none of these is on and no volume lock is set. For
        // example, with the equalizer and the three effects off but "volume_lock_on" true, this
        // returns false.
        return !(is || sp.getBoolean("volume_lock_on", false));
    }
    @Override
    public final int getItemCount() {
        return labelIds.length;
    }
    @Override
    public final int getItemViewType(int position) {
        // Only position 3 uses view type 1, which makes it a SwitchHolder; every other position
        // gets a SeekBarHolder.
        return position != 3 ? 0 : 1;
    }
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        Context context = this.context;
        // viewType comes from getItemViewType, so only position 3 reaches this layout.
        if (viewType == 1) {
            lastView = LayoutInflater.from(context).inflate(2131492927, parent, false);
            return new SwitchHolder(lastView);
        }
        lastView = LayoutInflater.from(context).inflate(2131492928, parent, false);
        return new SeekBarHolder(lastView);
    }
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // stays false when the row could not be bound, which shows the unavailable hint
        boolean bound = false;
        Context context = this.context;
        switch (getItemViewType(position)) {
            case 0: {
                SeekBarHolder innerHolder = (SeekBarHolder) holder;
                if (context != null) {
                    // Display density converts the dp settings below into pixels.
                    final float scale = context.getResources().getDisplayMetrics().density;

                    // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density
                    // 2.75 is 27.5, which becomes 28.
                    int corners = (int) (SettingsActivity.SettingsValues.getCardRadius() * scale + 0.5f);
                    int elevation = (int) (SettingsActivity.SettingsValues.getCardElevation() * scale + 0.5f);
                    CardView cardView = innerHolder.cardView;
                    if (cardView != null) {
                        cardView.setRadius(corners);
                    }
                    if (cardView != null) {
                        cardView.setCardElevation(elevation);
                    }
                }

                ImageView icon = innerHolder.icon;
                if (icon != null) {
                    icon.setImageResource(iconIds[position]);
                }
                if (context != null) {
                    // The icon is tinted with the theme color resource so it matches the current
                    // theme.
                    int textColor = ContextCompat.getColor(context, MyApplication.AppServices.getThemeColorRes(context));
                    if (icon != null) {
                        icon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
                    }
                }

                TextView titleView = innerHolder.titleView;
                if (titleView != null) {
                    titleView.setText(context != null ? context.getString(labelIds[position]) : null);
                }
                if (titleView != null) {
                    Paint paint = titleView.getPaint();
                    if (paint != null) {
                        paint.setFakeBoldText(true);
                    }
                }

                // A null effect skips the whole block below, leaving bound false.
                AudioEffect effect = EffectUtils.getEffect(position);
                SwitchCompat toggle = innerHolder.toggle;
                SeekBar seekBar = innerHolder.seekBar;
                if (effect != null) {
                    if (toggle != null) {
                        // The checked state is set before this bind's listener is attached, so
                        // restoring it does not fire the new listener.
                        toggle.setChecked(EffectUtils.isEffectOn(position));
                    }

                    if (toggle != null) {
                        EffectToggleListener listener = new EffectToggleListener(holder, position, this, 1);
                        toggle.setOnCheckedChangeListener(listener);
                    }

                    TextView valueView = innerHolder.valueView;
                    if (valueView != null) {
                        valueView.setText(EffectUtils.formatValue(position, EffectUtils.getEffectValue(position)));
                    }

                    if (seekBar != null) {
                        // Strength bars run from 0 to 1000. The loudness bar spans the configured
                        // maximum minus the minimum, so it starts at zero; for example, a minimum
                        // of -1000 and a maximum of 2000 give a max of 3000.
                        int max;
                        switch (position) {
                            default:
                                max = 0;
                                break;
                            case 0: {
                                max = 1000;
                                break;
                            }
                            case 1: {
                                max = 1000;
                                break;
                            }
                            case 2: {
                                max = SettingsActivity.SettingsValues.getLoudnessMaxValue()
                                        - SettingsActivity.SettingsValues.getLoudnessMinValue();
                                break;
                            }
                        }
                        seekBar.setMax(max);
                    }
                    if (seekBar != null) {
                        // Loudness progress is the saved gain shifted by the same minimum, so 500
                        // with a minimum of -1000 lands at 1500. SeekBarListener adds the minimum
                        // back.
                        int progress;
                        switch (position) {
                            default:
                                progress = 0;
                                break;
                            case 0: {
                                progress = EffectUtils.getEffectValue(position);
                                break;
                            }
                            case 1: {
                                progress = EffectUtils.getEffectValue(position);
                                break;
                            }
                            case 2: {
                                progress = EffectUtils.getEffectValue(position)
                                        - SettingsActivity.SettingsValues.getLoudnessMinValue();
                                break;
                            }
                        }
                        // Progress is set before this bind's SeekBarListener is attached, so the
                        // restored value is not written again through the new listener.
                        seekBar.setProgress(progress);
                    }
                    if (seekBar != null) {
                        // The bar is disabled while the effect is off; SeekBarListener also
                        // ignores changes in that state.
                        seekBar.setEnabled(EffectUtils.isEffectOn(position));
                    }

                    if (seekBar != null) {
                        SeekBarListener listener = new SeekBarListener(position, holder);
                        seekBar.setOnSeekBarChangeListener(listener);
                    }

                    if (valueView != null) {
                        // Reaching this line is what marks the row as bound, so a missing value
                        // view also leads to the unavailable state below.
                        VolumeRowClickListener listener = new VolumeRowClickListener(this, position, holder, 0);
                        valueView.setOnClickListener(listener);
                        bound = true;
                    }
                }
                // Unavailable state: the toggle is disabled, the bar is hidden and the container
                // view is shown.
                if (!bound) {
                    if (toggle != null) {
                        toggle.setEnabled(false);
                    }
                    if (seekBar != null) {
                        seekBar.setVisibility(View.GONE);
                    }
                    View container = innerHolder.container;
                    if (container != null) {
                        container.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            case 1: {
                SwitchHolder innerHolder = (SwitchHolder) holder;
                if (context != null) {
                    final float scale = context.getResources().getDisplayMetrics().density;

                    int corners = (int) (SettingsActivity.SettingsValues.getCardRadius() * scale + 0.5f);
                    int elevation = (int) (SettingsActivity.SettingsValues.getCardElevation() * scale + 0.5f);
                    CardView cardView = innerHolder.cardView;
                    if (cardView != null) {
                        cardView.setRadius(corners);
                    }
                    if (cardView != null) {
                        cardView.setCardElevation(elevation);
                    }
                }

                ImageView icon = innerHolder.icon;
                if (icon != null) {
                    icon.setImageResource(iconIds[position]);
                }
                if (context != null) {
                    int textColor = ContextCompat.getColor(context, MyApplication.AppServices.getThemeColorRes(context));
                    if (icon != null) {
                        icon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
                    }
                }

                TextView titleView = innerHolder.titleView;
                if (titleView != null) {
                    titleView.setText(context != null ? context.getString(labelIds[position]) : null);
                }
                if (titleView != null) {
                    Paint paint = titleView.getPaint();
                    if (paint != null) {
                        paint.setFakeBoldText(true);
                    }
                }

                AudioEffect effect = EffectUtils.getEffect(position);
                SwitchCompat toggle = innerHolder.toggle;
                if (effect != null) {
                    if (toggle != null) {
                        toggle.setChecked(EffectUtils.isEffectOn(position));
                    }

                    if (toggle != null) {
                        EffectToggleListener listener = new EffectToggleListener(holder, position, this, 0);
                        toggle.setOnCheckedChangeListener(listener);
                    }

                    TextView valueView = innerHolder.valueView;
                    // Preset names come from a string array resource and are null without a
                    // context.
                    String[] presets = context != null && context.getResources() != null
                            ? context.getResources().getStringArray(2130903042) : null;
                    // While the effect is off, the value text is dimmed to half alpha and
                    // disabled, so its click listener cannot open the chooser.
                    float alpha = EffectUtils.isEffectOn(position) ? 1f : 0.5f;

                    if (valueView != null) {
                        valueView.setAlpha(alpha);
                    }
                    if (valueView != null) {
                        valueView.setEnabled(EffectUtils.isEffectOn(position));
                    }
                    if (valueView != null) {
                        // The stored preset number indexes the name array directly.
                        valueView.setText(presets != null ? presets[EffectUtils.getEffectValue(position)] : null);
                    }

                    if (valueView != null) {
                        // The listener gets the same array, so the dialog's choices match the name
                        // shown here.
                        ChoiceDialogClickListener listener = new ChoiceDialogClickListener(this, presets, position, holder);
                        valueView.setOnClickListener(listener);
                        bound = true;
                    }
                }
                // Unlike the seek bar row, the value text is what gets hidden here.
                if (!bound) {
                    if (toggle != null) {
                        toggle.setEnabled(false);
                    }
                    TextView valueView = innerHolder.valueView;
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                    View container = innerHolder.container;
                    if (container != null) {
                        container.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
        }
    }

    /**
     * The context is stored as given; all binding code tolerates it being null.
     */
    public EffectsAdapter(Context context) {
        this.context = context;
    }
}
