package com.briviria.volumeman.services.tiles;


import android.content.pm.PackageInfo;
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
            PackageInfo packageInfo = MyApplication.packageInfo;
            // Stream 3 is music, direction -1 lowers it one step, and flag 1 shows the volume UI.
            // SecurityException is caught so a refused change does not crash the tile.
            MyApplication.AppServices.getAudioManager().adjustStreamVolume(3, -1, 1);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        super.onClick();
    }

    @Override
    public final void onStartListening() {
        Tile qsTile = getQsTile();
        // Always inactive; the tile is a stateless button.
        qsTile.setState(1);
        qsTile.updateTile();
        super.onStartListening();
    }
}
