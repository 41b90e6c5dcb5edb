/*
 * Reacts to each navigation change in MainActivity. It maps the new destination id to a menu mode
 * and bolds the toolbar title when the theme setting matches. It then invalidates the options menu
 * so the menu is rebuilt for the new mode.
 */
package app.ui.listeners;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import androidx.appcompat.app.ActionBar;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.briviria.volumeman.activities.MainActivity;
import prefs.AppPrefs;

/**
 * Keeps activity.menuMode in step with the shown destination and restyles the title.
 */
public final class NavDestinationListener implements NavController.OnDestinationChangedListener {
    public final MainActivity activity;
    @Override
    public final void onDestinationChanged(NavController navController, NavDestination destination, Bundle arguments) {
        // Three destination ids map to modes 1, 2 and 0 respectively.
        switch (destination.getId()) {
            case 2131296674:
                this.activity.setMenuMode(1);
                break;
            case 2131296676:
                this.activity.setMenuMode(2);
                break;
            case 2131296677:
                this.activity.setMenuMode(0);
                break;
            // Unknown destinations leave menuMode as it was.
            default:
                break;
        }
        SharedPreferences prefs = AppPrefs.sharedPreferences;
        // With this theme the toolbar title is shown in bold
        if (prefs.getInt("app_theme", 2131952227) == 2131952227) {
            ActionBar appBar = this.activity.getSupportActionBar();
            if (appBar != null) {
                CharSequence title = appBar.getTitle();
                if (title != null) {
                    ActionBar appBar2 = this.activity.getSupportActionBar();
                    if (appBar2 != null) {
                        String text = title.toString();
                        SpannableString string = new SpannableString(text);
                        // StyleSpan(1) is Typeface.BOLD, and flag 17 is SPAN_INCLUSIVE_EXCLUSIVE;
                        // the span covers the whole title, from 0 to its length.
                        string.setSpan(new StyleSpan(1), 0, text.length(), 17);
                        appBar2.setTitle(string);
                    }
                }
            }
        }
        // Runs for every destination, unmatched ids included, so the menu is rebuilt even when
        // menuMode did not change.
        this.activity.invalidateOptionsMenu();
    }
    public NavDestinationListener(MainActivity activity) {
        this.activity = activity;
    }
}
