/*
 * Quick Settings tile whose tap shows the system volume panel for the voice-call stream without
 * changing its level. A SecurityException from AudioManager is printed and ignored.
 */
package com.briviria.volumeman.services;

import android.media.AudioManager;
import android.service.quicksettings.TileService;

import com.briviria.volumeman.MyApplication;

public final class CallTileService extends TileService {

  @Override
  public final void onClick() {
    try {
      AudioManager audioManager = MyApplication.AppUtils.getAudioManager();
      audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_SAME,
          AudioManager.FLAG_SHOW_UI);
    } catch (SecurityException e) {
      e.printStackTrace();
    }
    super.onClick();
  }
}
