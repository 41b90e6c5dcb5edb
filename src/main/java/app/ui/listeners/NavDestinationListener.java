package app.ui.listeners;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.briviria.volumeman.activities.MainActivity;
import compat.AppBar;
import compat.ToolbarAppBar;
import navigation.NavigationController;
import navigation.NavigationDestination;
import prefs.AppPrefs;

/**
 * Keeps activity.currentPage in step with the shown destination and restyles the title.
 */
public final class NavDestinationListener implements NavigationController.DestinationListener {
    public final MainActivity activity;
    @Override
    public final void onDestinationChanged(NavigationController navController, NavigationDestination destination, Bundle arguments) {
        switch (destination.id) {
            case 2131296674:
                this.activity.currentPage = 1;
                break;
            case 2131296676:
                this.activity.currentPage = 2;
                break;
            case 2131296677:
                this.activity.currentPage = 0;
                break;
            // Unknown destinations leave currentPage as it was.
            default:
                break;
        }
        SharedPreferences prefs = AppPrefs.sharedPreferences;
        // With this theme the toolbar title is shown in bold
        if (prefs.getInt("app_theme", 2131952227) == 2131952227) {
            AppBar appBar = this.activity.getAppBar();
            if (appBar != null) {
                CharSequence title = ((ToolbarAppBar) appBar).toolbar.getTitle();
                if (title != null) {
                    AppBar appBar2 = this.activity.getAppBar();
                    if (appBar2 != null) {
                        String text = title.toString();
                        SpannableString string = new SpannableString(text);
                        // 17 is SPAN_INCLUSIVE_INCLUSIVE; the bold span covers the whole title, so
                        // an empty title gets a zero-length span.
                        string.setSpan(new StyleSpan(1), 0, text.length(), 17);
                        ((ToolbarAppBar) appBar2).toolbar.setTitle(string);
                    }
                }
            }
        }
        // Rebuild the menu so items can depend on the new page.
        this.activity.invalidateOptionsMenu();
    }
    public NavDestinationListener(MainActivity activity) {
        this.activity = activity;
    }
}
