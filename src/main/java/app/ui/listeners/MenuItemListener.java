/*
 * Handles a popup menu choice in one of two ways, chosen by kind. Kind 0 requests audio focus for
 * a lab screen, using the given focus listener and a gain type taken from the menu item. Any other
 * kind sets the theme screen's local night mode and saves the chosen item. target and callback are
 * plain references that are cast back for each kind, so the caller must pass the matching pair:
 * RequestFocusMenuListener uses kind 0 and the night-mode button's click uses kind 1.
 */
package app.ui.listeners;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.button.MaterialButton;
import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.R;
import com.briviria.volumeman.activities.LabActivity;
import com.briviria.volumeman.activities.ThemeActivity;
import prefs.AppPrefs;

public final class MenuItemListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Kind 0 expects a focus listener as target and a LabActivity as callback. Other values expect
     * a ThemeActivity and a MaterialButton; a mismatched pair fails with ClassCastException on the
     * first click.
     */
    public final int kind;
    public final Object target;
    public final KeyEvent.Callback callback;

      @Override
      public final boolean onMenuItemClick(final MenuItem menuItem) {
          switch (kind) {
              case 0: {
                  AudioManager.OnAudioFocusChangeListener afChangeListener = (AudioManager.OnAudioFocusChangeListener) target;
                  LabActivity labActivity = (LabActivity) callback;

                  int gainType;
                  // Three menu item ids map to gain types 2, 4 and 3 (AudioManager's
                  // AUDIOFOCUS_GAIN_TRANSIENT, AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE and
                  // AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK). Any other item falls to 1,
                  // AUDIOFOCUS_GAIN.
                  switch (menuItem.getItemId()) {
                      case 2131296613:
                          gainType = 2;
                          break;
                      case 2131296614:
                          gainType = 4;
                          break;
                      case 2131296615:
                          gainType = 3;
                          break;
                      default:
                          gainType = 1;
                          break;
                  }

                  // Stream 3 is STREAM_MUSIC, and a result of 1 is AUDIOFOCUS_REQUEST_GRANTED. A
                  // denied or delayed request shows no message.
                  if (MyApplication.AppServices.getAudioManager().requestAudioFocus(afChangeListener, 3, gainType) == 1) {
                      Toast.makeText(labActivity, R.string.success, Toast.LENGTH_SHORT).show();
                  }
                  // The click counts as handled whether or not focus was granted.
                  return true;
              }
              default: {
                  ThemeActivity themeActivity = (ThemeActivity) target;
                  MaterialButton btnNightMode = (MaterialButton) callback;
                  // Modes -1, 1 and 2 are AppCompatDelegate's follow-system, light and dark. Only
                  // the auto choice updates the button text. An unknown item leaves the mode alone
                  // but is still saved below.
                  switch (menuItem.getItemId()) {
                      case R.id.auto:
                          themeActivity.getDelegate().setLocalNightMode(-1);
                          btnNightMode.setText(themeActivity.getString(R.string.global_auto));
                          break;
                      case R.id.light:
                          themeActivity.getDelegate().setLocalNightMode(1);
                          break;
                      case R.id.dark:
                          themeActivity.getDelegate().setLocalNightMode(2);
                          break;
                      default:
                          break;
                  }
                  final SharedPreferences.Editor sharedPreferencesEditor = AppPrefs.sharedPreferencesEditor;
                  // The saved value is the menu item id, not the night-mode constant, so reading
                  // "night_mode" back depends on the same ids. commit writes at once.
                  sharedPreferencesEditor.putInt("night_mode", menuItem.getItemId());
                  AppPrefs.sharedPreferencesEditor.commit();
                  return true;
              }
          }
      }
      

    public MenuItemListener(final Object target, final KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.callback = callback;
    }
}
