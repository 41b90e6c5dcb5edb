/*
 * Builds the pro sound-effects screen and holds static effect state. That state is one
 * DynamicsProcessing on audio session 0, with a ten-band post-EQ, a one-band pre-EQ for bass boost
 * and a limiter whose post-gain sets loudness. Each control writes its pref first, updates the
 * matching stage object, then pushes that stage to the engine if one exists. If the engine cannot
 * be created, the switches are disabled, the bars and band list are hidden, and error texts are
 * shown. Resetting rewrites the stages and prefs, may stop EqProService and restarts the screen.
 */
package com.briviria.volumeman.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.media.audiofx.DynamicsProcessing;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.R;
import com.briviria.volumeman.services.EqProService;

import androidx.core.content.ContextCompat;
import audio.DynamicsHelper;
import prefs.AppPrefs;

import app.ui.listeners.BackNavigationActivity;
import app.ui.listeners.BoostToggleListener;
import app.ui.listeners.CustomValueDialogListener;
import app.ui.listeners.PresetRingClickListener;
import app.ui.listeners.SwitchCheckListener;
import app.volume.ui.EqBandAdapter;

import java.text.DecimalFormat;

public final class EqProActivity extends BackNavigationActivity {

    /**
     * Set in onCreate and never cleared in this class, so it can outlive the visible screen.
     */
    public static EqProActivity instance;
    // True while the screen is visible: the EQ Pro tile restarts it then, and finishes it otherwise.
    public static boolean active;

    /**
     * Created at most once per process, in onCreate, with priority Integer.MAX_VALUE; stays null
     * if creation throws, and each use here checks for null.
     */
    public static DynamicsProcessing dynamicsProcessing;

    /**
     * Upper end of the bass boost bar in dB; the bar's max is this times 100.
     */
    public final float bassBoostMaxGain = AppPrefs.settings.getFloat("bass_boost_max_gain", 15f);
    public final float loudnessMaxValue = AppPrefs.settings.getFloat("loudness_pro_max_value", 25f);
    /**
     * Loudness range in dB; the bar spans max minus min, 25 - (-25) = 50 dB as 5000 steps.
     */
    public final float loudnessMinValue = AppPrefs.settings.getFloat("loudness_pro_min_value", -25f);

    public boolean ready = true;

    // Preset gains per band, in hundredths of a dB
    public static final Integer[][] presetBands = new Integer[][]{
            new Integer[]{300, 0, 0, 0, 0, 0, 0, 0, 0, 300},
            new Integer[]{500, 400, 300, 100, -200, 100, 300, 400, 400, 500},
            new Integer[]{600, 500, 300, 100, 0, 200, 300, 400, 200, 100},
            new Integer[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            new Integer[]{300, 200, 100, 50, 0, 0, 200, 200, 0, -100},
            new Integer[]{400, 300, 200, 100, 500, 900, 800, 500, 300, 0},
            new Integer[]{500, 400, 360, 320, 300, 0, 50, 100, 200, 300},
            new Integer[]{400, 300, 200, 100, 0, -200, 0, 200, 400, 500},
            new Integer[]{-100, 0, 200, 300, 400, 500, 300, 100, 0, -200},
            new Integer[]{500, 450, 400, 300, 100, -100, 100, 300, 400, 500},
            new Integer[]{700, 600, 500, 300, 100, 0, 200, 400, 400, 400},
            new Integer[]{600, 600, 500, 400, 0, -100, 100, 400, 200, -100},
            new Integer[]{600, 400, 200, 0, 100, 300, 100, 0, -50, -100},
            new Integer[]{400, 300, 200, 100, 100, 100, 300, 500, 500, 500},
            new Integer[]{800, 700, 600, 100, 0, -400, -450, -500, -550, -600}
    };

    /**
     * One value per post-EQ band, in the same order as the columns of presetBands.
     */
    public static final int[] bandFrequencies = new int[]{31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    public static final int bandCount = 10;
    /**
     * Variant 0, one channel, pre-EQ with one band, no multiband compressor, post-EQ with
     * bandCount bands and the limiter in use.
     */
    public static final DynamicsProcessing.Config.Builder configBuilder =
            new DynamicsProcessing.Config.Builder(0, 1, true, 1, false, 0, true, bandCount, true);
    /**
     * Enabled state is read from eq_pro_on once, at class initialization; its 10 bands equal
     * bandCount, the post-EQ size the config declares.
     */
    public static final DynamicsProcessing.Eq postEq =
            new DynamicsProcessing.Eq(true, AppPrefs.sharedPreferences.getBoolean("eq_pro_on", false), 10);
    /**
     * Single band that carries the bass boost gain; enabled from the stored bass boost flag at
     * class initialization.
     */
    public static final DynamicsProcessing.Eq preEq = new DynamicsProcessing.Eq(true, EqProPrefs.isBassBoostOn(), 1);
    /**
     * Attack 1 ms, release 60 ms, ratio 10, threshold -2 dB, post-gain 0 dB; the loudness bar
     * changes only the post-gain.
     */
    public static final DynamicsProcessing.Limiter limiter =
            new DynamicsProcessing.Limiter(true, true, 0, 1.0f, 60.0f, 10.0f, -2.0f, 0.0f);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setTitle(getString(R.string.sound_effects_pro));
        super.onCreate(savedInstanceState);
        instance = this;
        // The stacked container layout is used only in portrait multi-window on API 24 and later;
        // every other case gets the regular layout.
        setContentView((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) & (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? R.layout.activity_sound_effects_container : R.layout.activity_sound_effects);

        CardView eqCardView = findViewById(R.id.card_eq_pro);
        CardView bassBoostCardView = findViewById(R.id.card_bass_boost_pro);
        CardView loudnessCardView = findViewById(R.id.card_loudness_pro);
        CardView[] cardViewArray = new CardView[]{eqCardView, bassBoostCardView, loudnessCardView};

        // Stored dp values are converted to pixels and rounded: 6 dp at density 2.75 gives 16.5 +
        // 0.5, so 17 px.
        int cardRadius = (int) ((AppPrefs.settings.getInt("card_radius", 6) * this.getResources().getDisplayMetrics().density) + 0.5f);
        int cardElevation = (int) ((AppPrefs.settings.getInt("card_elevation", 2) * this.getResources().getDisplayMetrics().density) + 0.5f);

        for (CardView cardView: cardViewArray) {
            cardView.setRadius(cardRadius);
            cardView.setCardElevation(cardElevation);
        }

        ConstraintLayout effectsContainer = findViewById(R.id.eq_pro_container);

        // Only the first creation of the screen builds the engine; later instances reuse the
        // static one instead of creating another.
        if (dynamicsProcessing == null) {
            try {
                dynamicsProcessing = new DynamicsProcessing(Integer.MAX_VALUE, 0, configBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int resolvedColor = ContextCompat.getColor(this, MyApplication.AppServices.getThemeColorRes(this));

        ImageView eqIconView = findViewById(R.id.ic_eq_pro);
        eqIconView.setColorFilter(resolvedColor, PorterDuff.Mode.SRC_ATOP);
        TextView eqTitleView = findViewById(R.id.title_eq_pro);
        eqTitleView.getPaint().setFakeBoldText(true);
        SwitchCompat eqSwitch = findViewById(R.id.switch_eq_pro);
        btnEqPreset = findViewById(R.id.eq_pro_preset_btn);
        RecyclerView eqRecyclerView = findViewById(R.id.eq_pro_list);
        eqRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        Animation layoutAnimation = MyApplication.AppServices.loadAnimation(this, R.anim.layout_animation_alpha_down_to_top_slide);
        eqRecyclerView.setLayoutAnimation(new LayoutAnimationController(layoutAnimation));
        eqRecyclerView.setAdapter(new EqBandAdapter(this));
        String[] presetEqProNames = getResources().getStringArray(R.array.preset_eq_pro_group);
        // The preset button is dimmed to half opacity and disabled while the EQ is off.
        getBtnEqPreset().setAlpha(EqBandAdapter.EqPrefs.isEqOn() ? 1f : 0.5f);
        getBtnEqPreset().setEnabled(EqBandAdapter.EqPrefs.isEqOn());
        getBtnEqPreset().setText(presetEqProNames[EqBandAdapter.EqPrefs.getPresetIndex()]);
        // Listeners are attached before setChecked, so restoring a stored state also runs them
        // when it flips the switch.
        eqSwitch.setOnCheckedChangeListener(new SwitchCheckListener(this, eqRecyclerView, 0));
        eqSwitch.setChecked(EqBandAdapter.EqPrefs.isEqOn());
        getBtnEqPreset().setOnClickListener(new PresetRingClickListener(this, presetEqProNames, eqRecyclerView, 0));

        ImageView bassBoostIconView = findViewById(R.id.ic_bass_boost_pro);
        bassBoostIconView.setColorFilter(resolvedColor, PorterDuff.Mode.SRC_ATOP);
        TextView bassBoostTitleView = findViewById(R.id.title_bass_boost_pro);
        bassBoostTitleView.getPaint().setFakeBoldText(true);
        TextView bassBoostValueView = findViewById(R.id.value_bass_boost_pro);
        SwitchCompat bassBoostSwitch = findViewById(R.id.switch_bass_boost_pro);
        SeekBar bassBoostSeekBar = findViewById(R.id.seek_bar_bass_boost_pro);
        bassBoostSwitch.setOnCheckedChangeListener(new BoostToggleListener(0, bassBoostSeekBar, this));
        bassBoostSwitch.setChecked(EqProPrefs.isBassBoostOn());
        bassBoostSeekBar.setEnabled(EqProPrefs.isBassBoostOn());
        // With the default 15 dB ceiling the bar runs 0 to 1500, one step per 0.01 dB.
        bassBoostSeekBar.setMax((int) (bassBoostMaxGain * 100f));
        // A stored level of 7.5 dB becomes progress 750.
        bassBoostSeekBar.setProgress((int) (EqProPrefs.getBassBoostBandLevel() * 100f));
        bassBoostValueView.setText("+" + (new DecimalFormat("0.0")).format(((float) bassBoostSeekBar.getProgress() / (float) bassBoostSeekBar.getMax() * 100f)) + "%");
        // Attached after the initial setProgress, so restoring the bar does not write prefs or
        // touch the engine.
        bassBoostSeekBar.setOnSeekBarChangeListener(new BassBoostSeekListener(bassBoostValueView, bassBoostSeekBar));
        bassBoostValueView.setOnClickListener(new CustomValueDialogListener(0, bassBoostSeekBar, this));

        ImageView loudnessIconView = findViewById(R.id.ic_loudness_pro);
        loudnessIconView.setColorFilter(resolvedColor, PorterDuff.Mode.SRC_ATOP);
        final TextView loudnessTitleView = findViewById(R.id.title_loudness_pro);
        loudnessTitleView.getPaint().setFakeBoldText(true);
        final TextView loudnessValueView = findViewById(R.id.value_loudness_pro);
        SwitchCompat loudnessSwitch = findViewById(R.id.switch_loudness_pro);
        SeekBar loudnessSeekBar = findViewById(R.id.seek_bar_loudness_pro);
        loudnessSwitch.setOnCheckedChangeListener(new BoostToggleListener(1, loudnessSeekBar, this));
        loudnessSwitch.setChecked(EqProPrefs.isLoudnessProOn());
        loudnessSeekBar.setEnabled(EqProPrefs.isLoudnessProOn());
        // Offset by the minimum so progress stays non-negative: 0 dB maps to (0 + 25) * 100 = 2500
        // of 5000.
        loudnessSeekBar.setMax((int) ((loudnessMaxValue - loudnessMinValue) * 100f));
        loudnessSeekBar.setProgress((int) ((EqProPrefs.getLoudnessLevel() - loudnessMinValue) * 100f));
        // Zero and positive levels get a plus sign, as in +0.0dB; negative levels carry their own
        // minus.
        loudnessValueView.setText((EqProPrefs.getLoudnessLevel() >= 0f ? "+" : "") + EqProPrefs.getLoudnessLevel() + "dB");
        // Attached after setProgress, like the bass boost bar, so restoring the position has no
        // side effects.
        loudnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the mapping above: progress 3000 gives (3000 - 2500) / 100 = 5.0 dB.
                AppPrefs.sharedPreferencesEditor.putFloat("loudness_pro_level", (((float) progress) + (loudnessMinValue * 100f)) / 100.0f);
                AppPrefs.sharedPreferencesEditor.commit();

                // Reads back the committed pref, so the limiter post-gain matches the saved level.
                limiter.setPostGain(EqProPrefs.getLoudnessLevel());

                try {
                    if (dynamicsProcessing != null) {
                        dynamicsProcessing.setLimiterAllChannelsTo(limiter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loudnessValueView.setText((EqProPrefs.getLoudnessLevel() >= 0f ? "+" : "") + EqProPrefs.getLoudnessLevel() + "dB");
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        loudnessValueView.setOnClickListener(new CustomValueDialogListener(1, loudnessSeekBar, this));

        // All controls were wired above either way; without an engine they are disabled or hidden
        // and the three error texts replace them.
        if (dynamicsProcessing == null) {
            eqSwitch.setEnabled(false);
            bassBoostSwitch.setEnabled(false);
            loudnessSwitch.setEnabled(false);
            getBtnEqPreset().setVisibility(View.GONE);
            eqRecyclerView.setVisibility(View.GONE);
            bassBoostSeekBar.setVisibility(View.GONE);
            loudnessSeekBar.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.eq_pro_error)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.bass_boost_pro_error)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.loudness_pro_error)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // Restarting with the same intent lets onCreate pick the layout for the new window mode;
        // the zero transition hides the swap.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public final void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_reset_eq) {
            Intent rootIntent = new Intent(this, EqProService.class);

            // Reset loads preset 0, not a flat curve: bands 0 and 9 get 300 / 100 = 3.0 dB, the
            // rest 0 dB.
            for(int i = 0; i < bandCount; ++i) {
                postEq.getBand(i).setGain((float)(presetBands[0][i] / 100.0F));
            }

            try {
                if (dynamicsProcessing != null) {
                    dynamicsProcessing.setPostEqAllChannelsTo(postEq);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each stage is changed in memory and then pushed, each push in its own try so one
            // failure does not skip the others.
            DynamicsHelper.resetBandGain(DynamicsHelper.getFirstBand(preEq));

            try {
                if (dynamicsProcessing != null) {
                    dynamicsProcessing.setPreEqAllChannelsTo(preEq);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            DynamicsHelper.resetLimiter(limiter);

            try {
                if (dynamicsProcessing != null) {
                    dynamicsProcessing.setLimiterAllChannelsTo(limiter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            DynamicsHelper.updateEq(postEq);
            DynamicsHelper.updateEq(preEq);
            DynamicsHelper.updateLimiter(limiter);

            // Prefs are reset after the stage objects so the screen rebuilt below reads these
            // defaults.
            AppPrefs.sharedPreferencesEditor.putInt("pro_preset_index", 0);
            AppPrefs.sharedPreferencesEditor.putBoolean("eq_pro_on", false);
            AppPrefs.sharedPreferencesEditor.putBoolean("bass_boost_pro_on", false);
            AppPrefs.sharedPreferencesEditor.putFloat("bass_boost_pro_band_level", 0.0F);
            AppPrefs.sharedPreferencesEditor.putBoolean("loudness_pro_on", false);
            AppPrefs.sharedPreferencesEditor.putFloat("loudness_pro_level", 0.0F);
            AppPrefs.sharedPreferencesEditor.commit();

            // Checked after the commit, so it sees the three flags just set to false.
            if (!EqProPrefs.isAnyEffectOn()) {
                stopService(rootIntent);
            }

            Toast.makeText(this, R.string.all_reset_success, Toast.LENGTH_SHORT).show();

            // Recreating the screen rebuilds every control from the reset prefs.
            Intent recreateIntent = this.getIntent();
            finish();
            startActivity(recreateIntent);
            overridePendingTransition(0, 0);
        }

        // Every item, reset included, also goes to the superclass, whose result is ignored in
        // favour of true.
        super.onOptionsItemSelected(menuItem);
        return true;
    }

    // Formats a seek bar value as a gain in dB, offset by -15
    public static String formatGain(int value) {
        // For example, 2000 gives +5.0, 1500 gives 0.0 with no sign because the test is strictly
        // greater than zero, and 1000 gives -5.0.
        return ((float)value / 100.0F - 15.0F) > 0f ?
                "+" + (new DecimalFormat("0.0")).format(((float)value / 100.0F - 15.0F))
                : (new DecimalFormat("0.0")).format(((float)value / 100.0F - 15.0F));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sound_effects, menu);
        MenuItem resetItem = menu.findItem(R.id.action_reset_eq);
        // The icon is set only when the menu actually contains the reset item.
        if (resetItem != null) {
            resetItem.setIcon(MyApplication.AppServices.getDrawable(this, R.drawable.ic_reset_all));
        }
        return true;
    }

    /**
     * Static readers over the effect prefs; the level readers fall back to the current values of
     * the static effect objects.
     */
    public static final class EqProPrefs {
        public static boolean isAnyEffectOn() {
            // Non-short-circuit OR reads all three flags; the result equals that of ||.
            return AppPrefs.sharedPreferences.getBoolean("eq_pro_on", false)
                    | EqProPrefs.isBassBoostOn() | EqProPrefs.isLoudnessProOn();
        }

        public static boolean isBassBoostOn() {
            return AppPrefs.sharedPreferences.getBoolean("bass_boost_pro_on", false);
        }

        public static boolean isLoudnessProOn() {
            return AppPrefs.sharedPreferences.getBoolean("loudness_pro_on", false);
        }

        public static float getBassBoostBandLevel() {
            // Falls back to the pre-EQ band's current gain when no level has been stored.
            return AppPrefs.sharedPreferences.getFloat("bass_boost_pro_band_level",
                    DynamicsHelper.getFirstBand(preEq).getGain());
        }

        public static float getLoudnessLevel() {
            // Falls back to the limiter's current post-gain, 0 dB as constructed, when no level
            // has been stored.
            return AppPrefs.sharedPreferences.getFloat("loudness_pro_level", limiter.getPostGain());
        }

    }

    /**
     * Assigned in onCreate and null before it; listeners reach the button through the getter.
     */
    public MaterialButton btnEqPreset;
    public final MaterialButton getBtnEqPreset() {
        return btnEqPreset;
    }

}
