package app.ui.listeners;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base activity that enables support for the default back navigation button in the app bar.
 */
public class BackNavigationActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // Without an app bar there is no up button, and home is never selected.
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");

        // Any other item also returns true, so no menu item falls through to the superclass
        // handling.
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }

}
