/*
 * Quick Settings tile whose tap lowers the music stream by one step and shows the volume panel. A
 * SecurityException is printed, and the tile's base click handling still runs.
 */
package com.briviria.volumeman.services;

import android.media.AudioManager;
import android.service.quicksettings.TileService;

import com.briviria.volumeman.MyApplication;

public final class MediaDownTileService extends TileService {

  @Override
  public final void onClick() {
    try {
      AudioManager audioManager = MyApplication.AppUtils.getAudioManager();
      audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
          AudioManager.FLAG_SHOW_UI);
    } catch (SecurityException e) {
      e.printStackTrace();
    }
    super.onClick();
  }
}
