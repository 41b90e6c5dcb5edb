package com.briviria.volumeman.services.tiles;


import android.media.AudioManager;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.briviria.volumeman.MyApplication;

/**
 * Tile that lowers the media volume by one step each tap.
 */
public final class MediaDownTileService extends TileService {
    @Override
    public final void onClick() {
        try {
            // ADJUST_LOWER lowers music one step, and FLAG_SHOW_UI shows the volume UI.
            // SecurityException is caught so a refused change does not crash the tile.
            MyApplication.AppServices.getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        super.onClick();
    }

    @Override
    public final void onStartListening() {
        Tile qsTile = getQsTile();
        // Always inactive; the tile is a stateless button.
        qsTile.setState(Tile.STATE_INACTIVE);
        qsTile.updateTile();
        super.onStartListening();
    }
}
