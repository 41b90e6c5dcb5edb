/*
 * Runnable that sets one active stream back to the level saved at its index in the service's
 * volumeLevels.
 */
package app.equalizer;

import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.services.AppService;

import kotlin.jvm.internal.Intrinsics;

import app.volume.ui.VolumeAdapter;

public final class VolumeRestorer implements Runnable {
  public final int streamIndex;
  public final AppService service;

  public VolumeRestorer(int i, AppService appService) {
    streamIndex = i;
    service = appService;
  }

  @Override
  public final void run() {
    AppService appService = service;
    Intrinsics.checkNotNull(appService, "this$0");
    // Flag 8 is AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE, so the change plays no sound and no
    // vibration.
    MyApplication.AppServices
        .getAudioManager()
        .setStreamVolume(VolumeAdapter.activeStreamTypes[streamIndex], service.volumeLevels[streamIndex], 8);
  }
}
