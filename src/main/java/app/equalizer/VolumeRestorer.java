package app.equalizer;

import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.services.AppService;

import runtime.ArgChecks;

import app.volume.ui.VolumeStreams;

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
    ArgChecks.checkNotNull(appService, "this$0");
    MyApplication.Companion
        .audioManager()
        .setStreamVolume(VolumeStreams.volumeStreams[streamIndex], service.volumeLevels[streamIndex], 8);
  }
}
