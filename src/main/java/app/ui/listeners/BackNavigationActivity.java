package app.ui.listeners;

import android.os.Bundle;
import android.view.MenuItem;

import appcompat.AppBar;

import checks.ArgChecks;

/**
 * Base activity that enables support for the default back navigation button in the app bar.
 */
public class BackNavigationActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBar actionBar = getSupportActionBar();
        // Without an app bar there is no up button, and home is never selected.
        if (actionBar != null) actionBar.setHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ArgChecks.checkParameter(item, "item");

        // Any other item also returns true, so no menu item falls through to the superclass
        // handling.
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }

}
