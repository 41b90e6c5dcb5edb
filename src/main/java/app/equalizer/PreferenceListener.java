/*
 * Sends each changed preference key to the AppService method that applies it to live audio. Keys
 * are matched by exact name or by prefix. For band levels and locked volumes, the last character
 * gives an index. Effect keys are told apart by which key they contain, as returned by
 * EffectsAdapter.EffectUtils.getEffectKey for indexes 0 to 3.
 */
package app.equalizer;

import android.content.SharedPreferences;

import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.services.AppService;

import kotlin.jvm.internal.Intrinsics;


import app.volume.ui.EffectsAdapter;
import app.volume.ui.VolumeAdapter;

public final class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
  public final AppService service;

  public PreferenceListener(AppService appService) {
    service = appService;
  }

  @Override
  public final void onSharedPreferenceChanged(SharedPreferences sp, String key) {
    Intrinsics.checkNotNull(service, "this$0");
    if (key.equals("equalizer_on")) {
      service.applyEqualizerEnabled();
    } else if (key.equals("equalizer_preset")) {
      // A preset of -1 means custom levels. Instead of applying a preset, each saved band level is
      // reapplied, from band 0 up to number_of_bands minus 1. If no count is stored, the loop
      // doesn't run.
      if (sp.getInt("equalizer_preset", 0) != -1) {
        service.applyEqualizerPreset();
        return;
      }
      int bandCount = sp.getInt("number_of_bands", 0);
      for (int band = 0; band < bandCount; band++) {
        service.applyEqualizerEnabled();
        service.applyBandLevel(band);
      }
    } else if (key.startsWith("band_level")) {
      // The band index is the last character of the key.
      int endIndex = key.length();
      int startIndex = endIndex - 1;
      String substring = key.substring(startIndex, endIndex);
      Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
      // For example, band_level3 reapplies band 3. A non-digit last character makes parseInt throw
      // NumberFormatException.
      service.applyBandLevel(Integer.parseInt(substring));
    } else if (key.startsWith("fx")) {
      // Keys ending in value change an effect's parameter, and any other fx key turns that effect
      // on or off. The indexes are tried in order, so a key containing several effect keys goes to
      // the lowest one.
      if (key.endsWith("value")) {
        if (key.contains(EffectsAdapter.EffectUtils.getEffectKey(0))) {
          service.applyEffectParameter(0);
          return;
        }
        if (key.contains(EffectsAdapter.EffectUtils.getEffectKey(1))) {
          service.applyEffectParameter(1);
          return;
        }
        if (key.contains(EffectsAdapter.EffectUtils.getEffectKey(2))) {
          service.applyEffectParameter(2);
          return;
        }
        if (key.contains(EffectsAdapter.EffectUtils.getEffectKey(3))) {
          service.applyEffectParameter(3);
          return;
        }
        return;
      }
      if (key.contains(EffectsAdapter.EffectUtils.getEffectKey(0))) {
        service.applyEffectEnabled(0);
        return;
      }
      if (key.contains(EffectsAdapter.EffectUtils.getEffectKey(1))) {
        service.applyEffectEnabled(1);
        return;
      }
      if (key.contains(EffectsAdapter.EffectUtils.getEffectKey(2))) {
        service.applyEffectEnabled(2);
        return;
      }
      if (key.contains(EffectsAdapter.EffectUtils.getEffectKey(3))) {
        service.applyEffectEnabled(3);
      }
    } else if (key.startsWith("volume_lock")) {
      // Turning a lock on saves the current volume of every active stream into volumeLevels, which
      // VolumeRestorer later sets the streams back to.
      if (key.endsWith("on")) {
        int[] volumeLevels = service.volumeLevels;
        int length = VolumeAdapter.activeStreamTypes.length;
        for (int stream = 0; stream < length; stream++) {
          volumeLevels[stream] = MyApplication.AppServices.getAudioManager().getStreamVolume(VolumeAdapter.activeStreamTypes[stream]);
        }
        return;
      }
      // Any other volume_lock key saves the current volume of only the stream it names.
      int[] volumeLevels = service.volumeLevels;
      int endIndex2 = key.length();
      int startIndex2 = endIndex2 - 1;
      // The last character indexes both volumeLevels and VolumeAdapter.activeStreamTypes, so it must
      // be a digit below their length.
      String substring2 = key.substring(startIndex2, endIndex2);
      Intrinsics.checkNotNullExpressionValue(substring2, "this as java.lang.String\u2026ing(startIndex, endIndex)");
      int parseInt = Integer.parseInt(substring2);
      volumeLevels[parseInt] = MyApplication.AppServices.getAudioManager().getStreamVolume(VolumeAdapter.activeStreamTypes[parseInt]);
    }
  }
}
