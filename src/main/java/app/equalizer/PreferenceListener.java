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
    int i = AppService.NONE;
    final AppService this$0 = service;
    String str = key;
    SharedPreferences sharedPreferences = sp;
    Intrinsics.checkNotNull(this$0, "this$0");
    // Keys are matched in this order; a key starting with "band_level", "fx" or "volume_lock"
    // reaches only the first branch whose prefix matches.
    if (key.equals("equalizer_on")) {
      this$0.applyEqualizerEnabled();
    } else if (str.equals("equalizer_preset")) {
      String key2 = "equalizer_preset";
      // Any preset other than -1 is applied as a whole; -1 means custom, so each stored band level
      // is reapplied instead.
      if (sharedPreferences.getInt(key2, 0) != -1) {
        this$0.applyEqualizerPreset();
        return;
      }
      // With number_of_bands missing or 0 the loop does nothing.
      int i2 = sharedPreferences.getInt("number_of_bands", 0);
      for (int i3 = 0; i3 < i2; i3++) {
        this$0.applyEqualizerEnabled();
        this$0.applyBandLevel(i3);
      }
    } else if (key.startsWith("band_level")) {
      // The band index is the last character of the key.
      String key3 = key;
      String oriKey = key3;
      int endIndex = oriKey.length();
      int startIndex = endIndex - 1;
      int i4 = endIndex;
      // Only one trailing digit is read, so this works for band indices 0 to 9; a non-digit last
      // character makes parseInt throw.
      String substring = oriKey.substring(startIndex, i4);
      Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
      this$0.applyBandLevel(Integer.parseInt(substring));
    } else if (key.startsWith("fx")) {
      String str2 = key;
      // Keys ending in "value" carry an effect parameter; other fx keys toggle the effect on or
      // off.
      if (str2.endsWith("value")) {
        String key4 = str2;
        // The first effect key contained in the preference key wins, so an effect key that is a
        // substring of another must not come earlier in this chain.
        String obj = EffectsAdapter.EffectUtils.getEffectKey(0);
        if (key4.contains(obj)) {
          this$0.applyEffectParameter(0);
          return;
        }
        String key5 = str2;
        String obj2 = EffectsAdapter.EffectUtils.getEffectKey(1);
        if (key5.contains(obj2)) {
          this$0.applyEffectParameter(1);
          return;
        }
        String key6 = str2;
        String obj3 = EffectsAdapter.EffectUtils.getEffectKey(2);
        if (key6.contains(obj3)) {
          this$0.applyEffectParameter(2);
          return;
        }
        String key7 = str2;
        String obj4 = EffectsAdapter.EffectUtils.getEffectKey(3);
        if (key7.contains(obj4)) {
          this$0.applyEffectParameter(3);
          return;
        }
        return;
      }
      String key8 = str2;
      String obj5 = EffectsAdapter.EffectUtils.getEffectKey(0);
      if (key8.contains(obj5)) {
        this$0.applyEffectEnabled(0);
        return;
      }
      String key9 = str2;
      String obj6 = EffectsAdapter.EffectUtils.getEffectKey(1);
      if (key9.contains(obj6)) {
        this$0.applyEffectEnabled(1);
        return;
      }
      String key10 = str2;
      String obj7 = EffectsAdapter.EffectUtils.getEffectKey(2);
      if (key10.contains(obj7)) {
        this$0.applyEffectEnabled(2);
        return;
      }
      String key11 = str2;
      String obj8 = EffectsAdapter.EffectUtils.getEffectKey(3);
      if (key11.contains(obj8)) {
        this$0.applyEffectEnabled(3);
      }
    } else if (key.startsWith("volume_lock")) {
      // Turning a lock on snapshots the current volume of every stream, so later restores return
      // to these levels.
      if (key.endsWith("on")) {
        int[] iArr = this$0.volumeLevels;
        int length = VolumeAdapter.activeStreamTypes.length;
        for (int i5 = 0; i5 < length; i5++) {
          iArr[i5] = MyApplication.AppServices.getAudioManager().getStreamVolume(VolumeAdapter.activeStreamTypes[i5]);
        }
        return;
      }
      int[] iArr2 = this$0.volumeLevels;
      String key12 = key;
      String oriKey2 = key12;
      int endIndex2 = oriKey2.length();
      int startIndex2 = endIndex2 - 1;
      int i6 = endIndex2;
      // The last character indexes both volumeLevels and VolumeAdapter.activeStreamTypes, so it must
      // be a digit below their length.
      String substring2 = oriKey2.substring(startIndex2, i6);
      Intrinsics.checkNotNullExpressionValue(substring2, "this as java.lang.String\u2026ing(startIndex, endIndex)");
      int parseInt = Integer.parseInt(substring2);
      iArr2[parseInt] = MyApplication.AppServices.getAudioManager().getStreamVolume(VolumeAdapter.activeStreamTypes[parseInt]);
    }
  }
}
