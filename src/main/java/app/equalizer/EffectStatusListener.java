/*
 * Rebuilds an audio effect on the service when that effect loses control. The mode picks which of
 * five effects is rebuilt and which boolean extra goes on the intent. The new instance is stored
 * in the matching AppService field, and then startService hands the intent to the same service.
 */
package app.equalizer;

import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import com.briviria.volumeman.services.AppService;

import kotlin.jvm.internal.Intrinsics;

public final class EffectStatusListener implements AudioEffect.OnControlStatusChangeListener {
  public final int mode;
  public final AppService service;

  public EffectStatusListener(int i, AppService appService) {
    mode = i;
    service = appService;
  }

  @Override
  public final void onControlStatusChange(AudioEffect effect, boolean controlGranted) {
    AppService appService = service;
    Intrinsics.checkNotNull(appService, "this$0");
    if (!controlGranted) {
      // Recreate the effect that lost control and restart the service for it.
      Intent intent = new Intent(appService, AppService.class);
      // The instance that lost control is released before its replacement is made.
      effect.release();
      // Modes 0 to 4 map to equalizer, bass boost, virtualizer, loudness enhancer and preset
      // reverb. Any other mode still restarts the service, but with no extra and no new effect.
      switch (mode) {
        case 0:
          // Priority Integer.MAX_VALUE asks for control ahead of other effects on audio session 0,
          // the global output mix.
          appService.equalizer = new Equalizer(Integer.MAX_VALUE, 0);
          intent.putExtra("mode_eq", true);
          break;
        case 1:
          appService.bassBoost = new BassBoost(Integer.MAX_VALUE, 0);
          intent.putExtra("mode_fx0", true);
          break;
        case 2:
          appService.virtualizer = new Virtualizer(Integer.MAX_VALUE, 0);
          intent.putExtra("mode_fx1", true);
          break;
        case 3:
          // LoudnessEnhancer takes only a session id, so no priority is given.
          appService.loudnessEnhancer = new LoudnessEnhancer(0);
          intent.putExtra("mode_fx2", true);
          break;
        case 4:
          appService.presetReverb = new PresetReverb(Integer.MAX_VALUE, 0);
          intent.putExtra("mode_fx3", true);
          break;
      }
      appService.startService(intent);
    }
  }
}
