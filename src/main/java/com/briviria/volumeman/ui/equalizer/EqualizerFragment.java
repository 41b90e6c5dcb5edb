/*
 * Builds the system-equalizer screen: it picks a layout from multi-window state and orientation,
 * fills a horizontal band list and a vertical effects list, and sets up the preset button and
 * on/off switch from MyApplication.equalizer and saved preferences. The static instance, the
 * public preset array and the public button let the preset and switch listeners reach back into
 * the fragment. When no equalizer exists, the controls are disabled and an error text is shown.
 */
package com.briviria.volumeman.ui.equalizer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.R.anim;
import com.briviria.volumeman.R.id;
import com.briviria.volumeman.R.string;
import com.briviria.volumeman.activities.MainActivity;
import com.briviria.volumeman.activities.SettingsActivity;

import java.util.Arrays;

import app.volume.ui.EffectsAdapter;
import app.volume.ui.EqualizerAdapter;

import androidx.core.content.ContextCompat;

import equalizer.CheckedChangeListener;
import equalizer.EqualizerViewModel;
import equalizer.PresetClickListener;

import prefs.AppPrefs;

public final class EqualizerFragment extends Fragment {

  /**
   * Set on each onCreateView to the latest fragment and never cleared here.
   */
  public static @Nullable EqualizerFragment instance = null;
  /**
   * Preset names plus one extra last entry for the custom label; a preset index of -1 maps to that
   * last entry. It is filled only when an equalizer exists.
   */
  public String[] arrayEqPreset;
  public MaterialButton btnEqPreset;
  /**
   * Both hiding and showing trigger a reload of the current destination; the flag is ignored.
   */
  @Override public final void onHiddenChanged(boolean hidden) {
    MainActivity.Companion.getInstance().reloadCurrentDestination();
  }

  /**
   * Needs arrayEqPreset and btnEqPreset from an onCreateView that ran with an equalizer present.
   * The saved preset, defaulting to the equalizer's current one or 0, is used directly as an
   * index, and -1 shows the custom label: with 5 presets, -1 shows arrayEqPreset[5].
   */
  public final void updatePresetLabel() {
    btnEqPreset.setText(AppPrefs.sharedPreferences.getInt("equalizer_preset",
            MyApplication.equalizer != null ? MyApplication.equalizer.getCurrentPreset() : 0) !=
            -1 ? arrayEqPreset[AppPrefs.sharedPreferences.getInt("equalizer_preset",
            MyApplication.equalizer != null ?
            MyApplication.equalizer.getCurrentPreset() :
            0)] : arrayEqPreset[arrayEqPreset.length - 1]);
  }

  @Override public final View onCreateView(final @NonNull LayoutInflater layoutInflater,
                            @Nullable final ViewGroup viewGroup,
                            final Bundle bundle) {
    instance = this;
    final EqualizerViewModel equalizerViewModel = new ViewModelProvider(this).get(EqualizerViewModel.class);

    final View root = layoutInflater.inflate(2131492923, viewGroup, false);
    final View rootLandscape = layoutInflater.inflate(2131492924, viewGroup, false);

    // isInMultiWindowMode exists only from Android 7 (N), so older versions count as not in
    // multi-window.
    final boolean isMultiWindowModeActive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity() != null &&
        getActivity().isInMultiWindowMode();

    // The alternate layout is used only when multi-window and portrait are both true. Both layouts
    // are inflated, but only the chosen one is returned.
    final View view = (isMultiWindowModeActive &
        getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? rootLandscape : root;

    final ImageView icEqualizer = view.findViewById(id.ic_equalizer);
    final Context context = getContext();
    if (context != null) icEqualizer.setColorFilter(ContextCompat.getColor(context,
        MyApplication.AppServices.getThemeColorRes(getContext())), PorterDuff.Mode.SRC_ATOP);
    ((TextView) view.findViewById(id.title_equalizer)).getPaint().setFakeBoldText(true);

    final SwitchCompat switchEq = view.findViewById(id.switch_equalizer);
    btnEqPreset = view.findViewById(id.eq_preset_btn);
    final RecyclerView bandsRecyclerView = view.findViewById(id.equalizer_band_recycler);
    final LinearLayoutManager bandsLayoutManager = new LinearLayoutManager(getContext(),
            LinearLayoutManager.HORIZONTAL,false);
    if (bandsRecyclerView != null) {
      bandsRecyclerView.setLayoutManager(bandsLayoutManager);
    }
    final Animation eqBandsAnimation = MyApplication.AppServices.loadAnimation(getContext(), anim.fade_in_down);
    if (bandsRecyclerView != null) {
      bandsRecyclerView.setLayoutAnimation(new LayoutAnimationController(eqBandsAnimation));
    }
    final EqualizerAdapter equalizerAdapter = new EqualizerAdapter(getContext());
    if (bandsRecyclerView != null) {
      bandsRecyclerView.setAdapter(equalizerAdapter);
    }

    final Equalizer equalizer = MyApplication.equalizer;
    if (equalizer != null) {
      final short numberOfPresets = equalizer.getNumberOfPresets();
      // Every slot is first filled with an empty string, then indices 0 to numberOfPresets-1 get
      // the equalizer's names and the final slot gets the custom label.
      arrayEqPreset = new String[numberOfPresets + 1];
      Arrays.fill(arrayEqPreset, "");
      for (short i = 0; i < numberOfPresets; ++i) arrayEqPreset[i] = equalizer.getPresetName(i);
      arrayEqPreset[numberOfPresets] = getString(string.eq_preset_custom);

      btnEqPreset.setText(EqualizerAdapter.EqualizerState.getCurrentPreset() != -1 ?
          arrayEqPreset[EqualizerAdapter.EqualizerState.getCurrentPreset()] :
          arrayEqPreset[arrayEqPreset.length - 1]);
      // While the equalizer is off, the preset button is dimmed to half opacity and disabled.
      btnEqPreset.setAlpha(EqualizerAdapter.EqualizerState.isEqualizerEnabled() ? 1f : 0.5f);
      btnEqPreset.setEnabled(EqualizerAdapter.EqualizerState.isEqualizerEnabled());
      btnEqPreset.setOnClickListener(new PresetClickListener(this, numberOfPresets));
    }

    // Without an equalizer the switch is disabled, the preset button and band list are hidden, and
    // the error text is shown instead.
    if (equalizer == null) {
      switchEq.setEnabled(false);
      btnEqPreset.setAlpha(0.5f);
      btnEqPreset.setEnabled(false);
      btnEqPreset.setVisibility(View.GONE);
      if (bandsRecyclerView != null) bandsRecyclerView.setVisibility(View.GONE);
      ((TextView) view.findViewById(id.equalizer_error)).setVisibility(View.VISIBLE);
    }

    // commit() writes the band count synchronously, so code reading it right after sees the
    // adapter's current item count.
    AppPrefs.sharedPreferencesEditor.putInt("number_of_bands", equalizerAdapter.getItemCount()).commit();
    // If the preference was never saved, the switch falls back to the equalizer's live enabled
    // state.
    switchEq.setChecked(AppPrefs.sharedPreferences.getBoolean("equalizer_on",
        MyApplication.equalizer != null && MyApplication.equalizer.getEnabled()));
    // The listener is attached after setChecked, so setting the initial state does not fire it.
    switchEq.setOnCheckedChangeListener(new CheckedChangeListener(this, bandsRecyclerView));

    /* Effects */
    final RecyclerView effectsRecyclerView = view.findViewById(id.effect_recycler);
    if (effectsRecyclerView != null) effectsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    final Animation slideUpFade = MyApplication.AppServices.loadAnimation(getContext(), anim.slide_up_fade);
    // Delays the effects list's entry animation by 125 ms relative to its start.
    slideUpFade.setStartOffset(125L);
    if (effectsRecyclerView != null) effectsRecyclerView.setLayoutAnimation(new LayoutAnimationController(slideUpFade));
    final EffectsAdapter effectsAdapter = new EffectsAdapter(getContext());
    if (effectsRecyclerView != null) effectsRecyclerView.setAdapter(effectsAdapter);

    final CardView cardView = view.findViewById(id.card_equalizer);
    // Without a context the card keeps its layout radius and elevation. For example, 8 dp at
    // density 2.75 gives 22.0 + 0.5 = 22.5, truncated to 22 px.
    if (context != null) {
      // dp values from the settings, converted to whole pixels
      final float radius = (int) (SettingsActivity.SettingsValues.getCardRadius() *
          context.getResources().getDisplayMetrics().density + 0.5f);
      final float elevation = (int) (SettingsActivity.SettingsValues.getCardElevation() *
          context.getResources().getDisplayMetrics().density + 0.5f);
      cardView.setRadius(radius);
      cardView.setCardElevation(elevation);
    }
    cardView.startAnimation(MyApplication.AppServices.loadAnimation(getContext(), anim.slide_up_fade));

    return view;
  }

}
