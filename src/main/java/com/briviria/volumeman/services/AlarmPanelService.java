package com.briviria.volumeman.services;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.service.quicksettings.TileService;

import com.briviria.volumeman.MyApplication;
import prefs.AppPrefs;

/**
 * Quick Settings tile that opens the system volume panel for the alarm stream without changing its
 * level.
 */
public final class AlarmPanelService extends TileService {

    @Override
    public final void onClick() {
        try {
            SharedPreferences prefs = AppPrefs.sharedPreferences;
            // Direction 0 leaves the alarm volume unchanged; FLAG_SHOW_UI makes the call only show
            // the panel.
            MyApplication.AppServices.getAudioManager().adjustStreamVolume(AudioManager.STREAM_ALARM,0, AudioManager.FLAG_SHOW_UI);
        } catch (Exception excp) {}
        super.onClick();
    }

}
