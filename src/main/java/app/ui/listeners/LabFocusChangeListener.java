/*
 * An audio focus listener that ignores every focus change. RequestFocusMenuListener takes it for
 * its focus requests.
 */
package app.ui.listeners;

import android.media.AudioManager;

public final class LabFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        // Focus changes are ignored.
    }
}
