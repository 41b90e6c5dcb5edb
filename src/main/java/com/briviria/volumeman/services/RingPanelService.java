/*
 * Quick Settings tile whose tap opens the system volume panel for the ringer stream, leaving its
 * level unchanged.
 */
package com.briviria.volumeman.services;

import android.media.AudioManager;
import android.service.quicksettings.TileService;

import com.briviria.volumeman.MyApplication;

public final class RingPanelService extends TileService {

    @Override
    public final void onClick() {
        try {
            MyApplication.AppServices.getAudioManager().adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        } catch (Exception e) {}
        // Reached even if the audio call throws, because the empty catch discards every exception.
        super.onClick();
    }
}
