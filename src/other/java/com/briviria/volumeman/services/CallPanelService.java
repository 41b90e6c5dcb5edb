/*
 * Quick Settings tile whose tap shows the system volume panel for the voice-call stream,
 * discarding any exception from the audio service.
 */
package com.briviria.volumeman.services;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.service.quicksettings.TileService;

import com.briviria.volumeman.MyApplication;

public final class CallPanelService extends TileService {

    @Override
    public final void onClick() {
        try {
            SharedPreferences prefs = MyApplication.sharedPreferences;
            // Direction 0 equals ADJUST_SAME, so the level stays put and only the panel appears.
            MyApplication.AppServices.getAudioManager().adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,0, AudioManager.FLAG_SHOW_UI);
        } catch (Exception excp) {}
        super.onClick();
    }

}
