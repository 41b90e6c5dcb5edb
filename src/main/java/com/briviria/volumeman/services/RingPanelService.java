package com.briviria.volumeman.services;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.service.quicksettings.TileService;

import com.briviria.volumeman.MyApplication;
import prefs.AppPrefs;

/**
 * Quick Settings tile that opens the system volume panel for the ringer stream without changing
 * its level.
 */
public final class RingPanelService extends TileService {

    @Override
    public final void onClick() {
        try {
            SharedPreferences prefs = AppPrefs.sharedPreferences;
            // Direction 0 keeps the ring volume; any exception is dropped, so super.onClick()
            // still runs.
            MyApplication.AppServices.getAudioManager().adjustStreamVolume(AudioManager.STREAM_RING,0, AudioManager.FLAG_SHOW_UI);
        } catch (Exception exceptis) {}
        super.onClick();
    }
}
