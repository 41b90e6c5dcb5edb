/*
 * Quick Settings tile whose tap opens the system volume panel for the music stream, leaving the
 * level unchanged.
 */
package com.briviria.volumeman.services;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.service.quicksettings.TileService;

import com.briviria.volumeman.MyApplication;

public final class MusicPanelService extends TileService {
    @Override
    public final void onClick() {
        try {
            final SharedPreferences preferences = MyApplication.sharedPreferences;
            // ADJUST_SAME keeps the current volume, while FLAG_SHOW_UI makes the system show its
            // slider.
            MyApplication.Companion.getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        } catch (final Exception e) {
        }
        // Runs even when the adjustment throws, because the catch above discards any exception.
        super.onClick();
    }
}
