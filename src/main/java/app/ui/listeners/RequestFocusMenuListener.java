/*
 * Opens a popup menu of audio focus request choices under a lab screen button. The picked item
 * goes to MenuItemListener kind 0, which requests focus with the stored listener and shows a toast
 * in this activity on success.
 */
package app.ui.listeners;

import android.media.AudioManager;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.button.MaterialButton;
import com.briviria.volumeman.R;
import com.briviria.volumeman.activities.LabActivity;

public final class RequestFocusMenuListener implements View.OnClickListener {
    public final LabActivity activity;
    public final MaterialButton button;
    public final AudioManager.OnAudioFocusChangeListener listener;

    public RequestFocusMenuListener(final LabActivity activity, final MaterialButton button, final LabFocusChangeListener labFocusChangeListener) {
        this.activity = activity;
        this.button = button;
        this.listener = labFocusChangeListener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(final View view) {
        final LabActivity activity = this.activity;
        final MaterialButton button = this.button;
        final AudioManager.OnAudioFocusChangeListener listener = this.listener;
        final PopupMenu popupMenu = new PopupMenu(activity, button);
        popupMenu.getMenuInflater().inflate(R.menu.request_focus_menu, popupMenu.getMenu());
        // The listener goes in as target and the activity as callback, the order in which kind 0
        // casts them back.
        popupMenu.setOnMenuItemClickListener(new MenuItemListener(listener, activity, 0));
        popupMenu.show();
    }
}
