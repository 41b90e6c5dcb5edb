package com.briviria.volumeman.services.tiles;


import android.content.pm.PackageInfo;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.briviria.volumeman.MyApplication;

/**
 * Tile that shows the media volume panel without changing the level.
 */
public final class MediaTileService extends TileService {
    @Override
    public final void onClick() {
        try {
            PackageInfo packageInfo = MyApplication.packageInfo;
            // Stream 3 is music, direction 0 leaves the level unchanged, and flag 1 shows the
            // volume UI. SecurityException is caught.
            MyApplication.AppServices.getAudioManager().adjustStreamVolume(3, 0, 1);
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
