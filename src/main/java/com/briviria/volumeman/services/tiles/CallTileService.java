package com.briviria.volumeman.services.tiles;


import android.media.AudioManager;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.briviria.volumeman.MyApplication;

/**
 * Quick settings tile that opens the system volume panel for the voice-call stream without
 * changing the level.
 */
public final class CallTileService extends TileService {
    @Override
    public final void onClick() {
        try {
            // ADJUST_SAME leaves the volume unchanged; FLAG_SHOW_UI shows the volume UI.
            // SecurityException is caught so a refused call does not crash the tile.
            MyApplication.AppServices.getAudioManager().adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        super.onClick();
    }

    @Override
    public final void onStartListening() {
        // State 1 is inactive; the tile is a plain button and never shows as on.
        Tile qsTile = getQsTile();
        qsTile.setState(Tile.STATE_INACTIVE);
        qsTile.updateTile();
        super.onStartListening();
    }
}
