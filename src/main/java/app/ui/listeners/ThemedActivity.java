/*
 * Base activity that applies the saved night mode, locale and colour theme, and keeps those
 * choices current. The constructor snapshots three values from ThemePrefs; onResume compares them
 * with the live values and recreates the activity when any differ. On create, each instance
 * finishes older instances of its class and registers in ActivityStack, and it leaves the list on
 * destroy. ActivityStack.Finisher can therefore close every screen at once. On gaining focus it
 * checks the package name and first signing certificate and closes all tracked activities on a
 * mismatch.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Window;
import android.view.WindowInsetsController;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.R;

import kotlin.jvm.internal.Intrinsics;
import prefs.AppPrefs;
import stack.ActivityStack;
import theme.AppColors;
import app.volume.ui.NavigationColors;

/**
 * The base theme activity of the app.
 * Applies the saved theme, night mode and system bar colors.
 */
public class ThemedActivity extends AppCompatActivity {
    /**
     * Read once at construction and never refreshed; onResume recreates the activity when
     * ThemePrefs no longer matches them.
     */
    public final int appTheme, nightMode;
    public final boolean navigationColorEnabled;

    public static final int DEFAULT_FLAGS = 0;

    public ThemedActivity() {
        appTheme = ThemePrefs.getAppTheme(); // getting current theme
        nightMode = ThemePrefs.getNightMode(); // night mode
        navigationColorEnabled = ThemePrefs.isNavigationColorEnabled();
    }

    @Override
    public final void attachBaseContext(Context base) {
        Intrinsics.checkNotNullParameter(base, "base");
        // applying the saved night mode
        switch (ThemePrefs.getNightMode()) {
            // The stored value is one of three fixed ids. getNightMode defaults to this first one,
            // so an unset preference follows the system.
            case 2131296619:
                getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            case 2131296620:
                getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 2131296621:
                getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                break;
        }
        // Once the launch count is above zero, follow-system is replaced by an explicit yes or no.
        // That choice comes from isDarkTheme on the incoming base context.
        if (MyApplication.AppServices.getLaunchCount() > 0) {
            if (ThemePrefs.getNightMode() == 2131296619)
                if (MyApplication.AppServices.isDarkTheme(base)) {
                    getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
        }
        // The context passed up is the one returned by applyLocale, so this activity's resources
        // come from it.
        super.attachBaseContext(MyApplication.AppServices.applyLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The size is read before this activity is added, so the loop never visits this instance.
        // finish() only schedules destruction and onDestroy removes entries later, so the list
        // does not shrink mid-loop.
        int nOfActivities = ActivityStack.activities.size();
        // removing all old duplicate activities
        for (int actIndex = 0; actIndex < nOfActivities; actIndex++) {
            Object activity = ActivityStack.activities.get(actIndex);
            Intrinsics.checkNotNullExpressionValue(activity, "arrActivities[actIndex]");
            Activity placeholder = (Activity) activity;
            // Instances are matched by class name, so opening a screen again closes its older
            // copy.
            if (Intrinsics.areEqual(getLocalClassName(), placeholder.getLocalClassName()))
                placeholder.finish();
        }
        ActivityStack.activities.add(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        int statusBarCol = 0;
        int navigationBarColor = 0;
        boolean isLollipopAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // In the light appearance the saved theme drives the bar colours. The dark branch only
        // recolours the action bar and asks for dark-styled bar icons.
        if (!MyApplication.AppServices.isDarkTheme(this)) {
            setTheme(appTheme);
            float elevation = 0f;
            boolean match = false;
            ActionBar supportActionBar = getSupportActionBar();
            float currentElevation = supportActionBar != null ? supportActionBar.getElevation() : 0f;
            supportActionBar = getSupportActionBar();
            CharSequence existingTitle = supportActionBar != null ? supportActionBar.getTitle() : null;

            if (isLollipopAvailable) {
                // Below API 21 both colours stay 0 and are never written back to the window.
                statusBarCol = getWindow().getStatusBarColor();
                navigationBarColor = getWindow().getNavigationBarColor();
            }
            int nOfColors = 12;
            // Finds the saved theme's position in NavigationColors.themeValues. That index selects the
            // accent and the bar colours, so both arrays must stay in the same order and have 12
            // entries. With no match, the window's existing bar colours are kept.
            for (int index = 0; index < nOfColors; index++) {
                if (ThemedActivity.ThemePrefs.getAppTheme() == NavigationColors.themeValues[index]) {
                    PackageInfo packageInfo = MyApplication.packageInfo;
                    Integer[] accentColors = new Integer[]{
                            ContextCompat.getColor(this, 2131099682),
                            ContextCompat.getColor(this, 2131099760),
                            ContextCompat.getColor(this, 2131099682),
                            ContextCompat.getColor(this, 2131099692),
                            ContextCompat.getColor(this, 2131099701),
                            ContextCompat.getColor(this, 2131099755),
                            ContextCompat.getColor(this, 2131100230),
                            ContextCompat.getColor(this, 2131100232),
                            ContextCompat.getColor(this, 2131100246),
                            ContextCompat.getColor(this, 2131100249),
                            ContextCompat.getColor(this, 2131099684),
                            ContextCompat.getColor(this, 2131100244),
                    };
                    // The accent goes into the shared AppColors.accent field. The navigation bar
                    // takes the theme colour only when the navigation-colour option is on;
                    // otherwise it keeps the window's current colour.
                    AppColors.accent = accentColors[index];
                    statusBarCol = getColorArray()[index];
                    if (ThemedActivity.ThemePrefs.isNavigationColorEnabled())
                        navigationBarColor = getColorArray()[index];
                    break;
                }
            }
            // This id is the default returned by getAppTheme, so an unset theme takes this branch.
            // It sets a solid action bar, a bold title and zero elevation. It also puts entry 0 of
            // getColorArray on the navigation bar whatever the option says, and asks for light
            // system bars.
            if (appTheme == 2131952227) {
                int primaryColor = ContextCompat.getColor(this, 2131100272);
                supportActionBar = getSupportActionBar();
                if (supportActionBar != null)
                    supportActionBar.setBackgroundDrawable(new ColorDrawable(primaryColor));
                supportActionBar = getSupportActionBar();
                String title = String.valueOf(supportActionBar != null ? supportActionBar.getTitle() : null);
                SpannableString text = new SpannableString(title);
                // The bold span covers the whole title; with no action bar, title becomes "null",
                // but setTitle below is skipped then too.
                text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                existingTitle = text;
                match = true;
                navigationBarColor = getColorArray()[0];
            } else {
                // Other themes keep the action bar's current elevation, which is written back
                // unchanged below.
                elevation = currentElevation;
            }
            supportActionBar = getSupportActionBar();
            if (supportActionBar != null && isLollipopAvailable)
                supportActionBar.setElevation(elevation);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setTitle(existingTitle); // setting old app title
            if (isLollipopAvailable) {
                // Bar colours are written only from API 21. The divider needs API 28 and takes the
                // navigation bar colour.
                getWindow().setStatusBarColor(statusBarCol); // resetting the status bar color
                getWindow().setNavigationBarColor(navigationBarColor);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    getWindow().setNavigationBarDividerColor(navigationBarColor);
            }
            setLightSystemBars(match);
        } else {
            int primaryColor = ContextCompat.getColor(this, 2131099751);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setBackgroundDrawable(new ColorDrawable(primaryColor));
            setLightSystemBars(false);
        }
    }

    /**
     * Applies the light system bar appearance to the status and navigation bars.
     *
     * @param lightSystemBarDesired whether the light appearance is applied
     */
    public final void setLightSystemBars(boolean lightSystemBarDesired) {
        // Does nothing below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            getWindow().getDecorView();
            WindowInsetsControllerCompat windowInsetsController = null;
            // From API 30 the platform controller is wrapped, and it may be null. Earlier versions
            // build a compat controller from the window and its decor view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController wic =
                        window.getInsetsController();
                if (wic != null) {
                    windowInsetsController = WindowInsetsControllerCompat.toWindowInsetsControllerCompat(wic);
                }
            } else {
                windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
            }
            // only change the appearance when a controller is available
            if (windowInsetsController != null) {
                windowInsetsController.setAppearanceLightStatusBars(lightSystemBarDesired);
                windowInsetsController.setAppearanceLightNavigationBars(lightSystemBarDesired);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the add in onCreate so destroyed activities leave the shared list.
        ActivityStack.activities.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A night-mode change recreates without a custom transition; theme and navigation-colour
        // changes also fade in and out.
        if (nightMode != ThemedActivity.ThemePrefs.getNightMode()) {
            recreate();
        }
        if (appTheme != ThemedActivity.ThemePrefs.getAppTheme()) {
            recreate();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        // re-create the activity after changing navigation color option
        if (!MyApplication.AppServices.isDarkTheme(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            if (navigationColorEnabled != ThemedActivity.ThemePrefs.isNavigationColorEnabled()) {
                // The navigation-colour option only affects the light appearance on API 21 and up,
                // so only there does changing it force a recreate.
                recreate();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // closing the app when the package name or signature doesn't match
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Either check can set cracked; the signature is read only when the package name
            // already matches.
            boolean cracked = !getPackageName().equals("com.briviria.volumeman");
            if (!cracked) {
                PackageInfo info;
                try {
                    info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                } catch (PackageManager.NameNotFoundException e) {
                    // Looking up the activity's own package; a NameNotFoundException is rethrown
                    // unchecked rather than handled.
                    throw sneakyThrow(e);
                }
                Intrinsics.checkNotNullExpressionValue(info, "context.packageManager\n …geManager.GET_SIGNATURES)");
                Signature[] signatures = info.signatures;
                Intrinsics.checkNotNullExpressionValue(signatures, "packageInfo.signatures");
                // Only the first signature is compared, by its hashCode against a fixed value.
                if (signatures[0].hashCode() != -2098682760)
                    cracked = true;
            }
            // Closes every tracked activity, not only this one.
            if (cracked)
                ActivityStack.Finisher.finishAll();
        }
    }

    /**
     * Builds a fresh array of 12 colours on each call, indexed like NavigationColors.themeValues.
     * Entry 0 is also the action bar colour of the default theme in onCreate.
     */
    public final Integer[] getColorArray() {
        PackageInfo packageInfo = MyApplication.packageInfo;
        return new Integer[]{
                ContextCompat.getColor(this, 2131100272),
                ContextCompat.getColor(this, 2131099760),
                ContextCompat.getColor(this, 2131099682),
                ContextCompat.getColor(this, 2131099692),
                ContextCompat.getColor(this, 2131099701),
                ContextCompat.getColor(this, 2131099755),
                ContextCompat.getColor(this, 2131100230),
                ContextCompat.getColor(this, 2131100232),
                ContextCompat.getColor(this, 2131100246),
                ContextCompat.getColor(this, 2131100249),
                ContextCompat.getColor(this, 2131099684),
                ContextCompat.getColor(this, 2131100245),
        };
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * A class that holds the functions for the purpose of theme retrieval.
     */
    public static final class ThemePrefs {
        /**
         * Throws if AppPrefs.sharedPreferences is not yet set. The default is the id onCreate
         * treats as the default theme.
         */
        public static int getAppTheme() {
            SharedPreferences preferences = AppPrefs.sharedPreferences;
            if (preferences == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                throw null;
            }
            return preferences.getInt("app_theme", 2131952227);
        }

        /**
         * Reads AppPrefs.settings, not the store used for theme and night mode, and defaults to
         * off.
         */
        public static boolean isNavigationColorEnabled() {
            SharedPreferences settings = AppPrefs.settings;
            if (settings == null) {
                Intrinsics.throwUninitializedPropertyAccessException("settings");
                throw null;
            }
            return settings.getBoolean("navigation_color", false);
        }

        /**
         * Defaults to the follow-system id handled first in attachBaseContext.
         */
        public static int getNightMode() {
            SharedPreferences preferences = AppPrefs.sharedPreferences;
            if (preferences == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                throw null;
            }
            return preferences.getInt("night_mode", 2131296619);
        }
    }
}
