package com.briviria.volumeman.services.tiles;


import android.content.pm.PackageInfo;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.briviria.volumeman.MyApplication;

/**
 * Quick settings tile that opens the system volume panel for stream 0 without changing the level.
 */
public final class CallTileService extends TileService {
    @Override
    public final void onClick() {
        try {
            PackageInfo packageInfo = MyApplication.packageInfo;
            // Direction 0 leaves the volume unchanged; flag 1 shows the volume UI.
            // SecurityException is caught so a refused call does not crash the tile.
            MyApplication.AppServices.getAudioManager().adjustStreamVolume(0, 0, 1);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        super.onClick();
    }

    @Override
    public final void onStartListening() {
        // State 1 is inactive; the tile is a plain button and never shows as on.
        int i = 1;
        Tile qsTile = getQsTile();
        qsTile.setState(i);
        qsTile.updateTile();
        super.onStartListening();
    }
}
