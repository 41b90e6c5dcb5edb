/*
 * Opens the system volume panel for the media stream from a quick settings tile, leaving the level
 * unchanged.
 */
package com.briviria.volumeman.services.tiles;


import android.media.AudioManager;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.briviria.volumeman.MyApplication;

public final class MediaTileService extends TileService {
    @Override
    public final void onClick() {
        try {
            // ADJUST_SAME leaves the music level unchanged, and FLAG_SHOW_UI shows the volume UI.
            // SecurityException is caught.
            MyApplication.AppServices.getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        } catch (SecurityException e) {
            // Logging is the only handling of a refused call, and super.onClick still runs.
            e.printStackTrace();
        }
        super.onClick();
    }

    @Override
    public final void onStartListening() {
        // The tile has no on or off meaning, so it is drawn inactive each time it starts
        // listening.
        Tile qsTile = getQsTile();
        qsTile.setState(Tile.STATE_INACTIVE);
        qsTile.updateTile();
        super.onStartListening();
    }
}
