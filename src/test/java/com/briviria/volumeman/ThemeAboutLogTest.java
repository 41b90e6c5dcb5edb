/*
 * Opens the Theme, About and log viewer screens through the main screen's menu and follows each
 * tap to its stored preference, started intent, popup, sheet or snackbar. openFromMenu and start
 * build whichever activity a click recorded, so one path serves every screen reached.
 * choosePopupItem, row and assertSheet read the views that a tap left showing: the latest popup
 * window, a laid-out RecyclerView row or the latest dialog. The version row test runs the whole
 * path from ten taps through the uncaught-exception handler to the log viewer and its copy and
 * mail actions.
 */
package com.briviria.volumeman;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.activities.AboutActivity;
import com.briviria.volumeman.activities.LogViewerActivity;
import com.briviria.volumeman.activities.MainActivity;
import com.briviria.volumeman.activities.MessageActivity;
import com.briviria.volumeman.activities.ThemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import prefs.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The Theme, About and log viewer screens, each reached from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ThemeAboutLogTest {
    /**
     * The shared application, used to build intents and to reach the package manager, clipboard
     * and started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens a screen from the main screen's options menu, as a user does. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T openFromMenu(int itemId) {
        // startMain stores consent and the changelog as seen, so the menu is reachable at once.
        MainActivity main = TestSupport.startMain().get();
        shadowOf(main).clickMenuItem(itemId);
        return (T) start(shadowOf(main).getNextStartedActivity());
    }

    private Activity start(Intent intent) {
        Activity activity;
        try {
            // Loads whichever activity class the intent names, so one helper serves every screen a
            // click leads to; a name that does not load fails the test.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Idling lets work the new screen posts during setup finish before the test reads it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps the item with this id in the popup menu that is showing. */
    private static void choosePopupItem(int itemId) {
        // Items are matched by MenuItem id rather than by position, so a reordered menu still
        // finds the item.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no popup item " + itemId);
    }

    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // would make this throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String snackbarText(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null means no snackbar is showing in this activity.
        return text == null ? null : text.getText().toString();
    }

    private static boolean isNight(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Checks the sheet's title and that exactly the lines starting with (or holding) mark are bold. */
    private static void assertSheet(String title, String mark, boolean anywhere) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(title, ((TextView) sheet.findViewById(R.id.dialog_title)).getText().toString());
        CharSequence text = ((TextView) sheet.findViewById(R.id.dialog_message)).getText();
        Spanned spanned = (Spanned) text;
        // Splitting with -1 keeps trailing empty lines, so start, advanced by each line's length
        // plus its newline, stays on each line's offset: for lines "Q?" and "A" the offsets are 0
        // and 3.
        int start = 0;
        for (String line : text.toString().split("\n", -1)) {
            StyleSpan[] bold = spanned.getSpans(start, start + line.length(), StyleSpan.class);
            // The line is the failure message, so a failure names the line whose boldness is
            // wrong; any StyleSpan counts as bold.
            assertEquals(line, anywhere ? line.contains(mark) : line.startsWith(mark), bold.length > 0);
            start += line.length() + 1;
        }
    }

    @Test
    public void nightModePopupStoresModeAndScreensFollowIt() throws Exception {
        ThemeActivity theme = openFromMenu(R.id.navigation_appearance);
        TextView button = theme.findViewById(R.id.btn_night_mode);
        assertEquals(theme.getString(R.string.global_auto), button.getText().toString());

        button.performClick();
        choosePopupItem(R.id.dark);
        // night_mode stores the chosen menu item's id, not an AppCompatDelegate constant.
        assertEquals(R.id.dark, AppPrefs.sharedPreferences.getInt("night_mode", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, theme.getDelegate().getLocalNightMode());

        // A fresh ThemeActivity must come up in the night configuration from the stored value
        // alone.
        ThemeActivity reopened = (ThemeActivity) start(new Intent(app, ThemeActivity.class));
        assertTrue(isNight(reopened));
        assertEquals(reopened.getString(R.string.night_mode_dark),
                ((TextView) reopened.findViewById(R.id.btn_night_mode)).getText().toString());
    }

    @Test
    public void themeRowStoresThemeAndReopensScreenInIt() {
        ThemeActivity theme = openFromMenu(R.id.navigation_appearance);
        RecyclerView list = theme.findViewById(R.id.theme_list);
        assertEquals(12, list.getAdapter().getItemCount());

        // Row 2 stores AppTheme_Blue; the screen finishes and starts itself again so the new theme
        // applies.
        row(theme, R.id.theme_list, 2).performClick();
        assertEquals(R.style.AppTheme_Blue, AppPrefs.sharedPreferences.getInt("app_theme", 0));
        assertTrue(theme.isFinishing());
        Activity reopened = start(shadowOf(theme).getNextStartedActivity());
        assertEquals(ContextCompat.getColor(app, R.color.theme_blue), reopened.getWindow().getStatusBarColor());
    }

    @Test
    public void themeRowInNightModeOnlyExplains() {
        // With dark mode stored before start, a theme row tap stores nothing and only explains
        // itself in a snackbar.
        AppPrefs.sharedPreferencesEditor.putInt("night_mode", R.id.dark).commit();
        ThemeActivity theme = openFromMenu(R.id.navigation_appearance);
        row(theme, R.id.theme_list, 3).performClick();
        ShadowLooper.idleMainLooper();
        // AppTheme as the default means no theme was written.
        assertEquals(R.style.AppTheme, AppPrefs.sharedPreferences.getInt("app_theme", R.style.AppTheme));
        assertFalse(theme.isFinishing());
        assertEquals(theme.getString(R.string.theme_night_mode_tip), snackbarText(theme));
    }

    @Test
    public void aboutRowsDoTheirActions() {
        AboutActivity about = openFromMenu(R.id.navigation_about);
        TextView version = row(about, R.id.about_list, 0).findViewById(R.id.about_row_summary);
        // The version row shows the name followed by the long version code in brackets.
        assertEquals(MyApplication.packageInfo.versionName + " (" + MyApplication.packageInfo.getLongVersionCode() + ")",
                version.getText().toString());

        // Rows 1 to 4 start an external-scheme link, show a toast because no app handles theirs,
        // start a mailto intent, and open the FAQ sheet.
        row(about, R.id.about_list, 1).performClick();
        assertEquals("mqqopensdkapi", shadowOf(about).getNextStartedActivity().getData().getScheme());
        row(about, R.id.about_list, 2).performClick();
        assertEquals(about.getString(R.string.no_app_found), ShadowToast.getTextOfLatestToast());
        row(about, R.id.about_list, 3).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        row(about, R.id.about_list, 4).performClick();
        // In the FAQ sheet a line is bold exactly when it contains a question mark.
        assertSheet(about.getString(R.string.about_faq), "?", true);
    }

    @Test
    public void aboutButtonsOpenPopupStoreAndSheets() {
        // A browser activity handling https VIEW intents is registered so that the https links
        // below resolve to an activity.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, https);
        AboutActivity about = openFromMenu(R.id.navigation_about);

        about.findViewById(R.id.btn_donate).performClick();
        choosePopupItem(R.id.donate_payment);
        assertEquals("qr.alipay.com", shadowOf(about).getNextStartedActivity().getData().getHost());
        about.findViewById(R.id.btn_donate).performClick();
        choosePopupItem(R.id.donate_dialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        about.findViewById(R.id.btn_rate).performClick();
        assertEquals("play.google.com", shadowOf(about).getNextStartedActivity().getData().getHost());

        about.findViewById(R.id.btn_permission).performClick();
        // Permission lines are bold when they start with an asterisk, and update-log lines when
        // they start with V.
        assertSheet(about.getString(R.string.about_permissions), "*", false);
        about.findViewById(R.id.btn_update_log).performClick();
        assertSheet(about.getString(R.string.about_update_log), "V", false);

        about.findViewById(R.id.btn_privacy_policy).performClick();
        Activity policy = start(shadowOf(about).getNextStartedActivity());
        assertTrue(policy instanceof MessageActivity);
        // Opened from About, the policy screen hides its Agree button.
        assertFalse(policy.findViewById(R.id.message_positive_btn).isShown());
    }

    @Test
    public void versionRowCountsTapsAndTenthOpensLogViewer() {
        AboutActivity about = openFromMenu(R.id.navigation_about);
        View version = row(about, R.id.about_list, 0);
        version.performClick();
        ShadowLooper.idleMainLooper();
        // The first tap shows +1S.
        assertEquals("+1S", snackbarText(about));
        for (int i = 2; i <= 7; i++) version.performClick();
        ShadowLooper.idleMainLooper();
        // After seven taps the count shown is 3, ten taps minus the seven made.
        assertEquals(about.getString(R.string.easter_egg_prefix) + 3 + about.getString(R.string.easter_egg_suffix),
                snackbarText(about));
        version.performClick();
        version.performClick();
        RuntimeException thrown = null;
        // The tenth tap throws out of the click handler; it is caught so it can be handed to the
        // app's handler below.
        try {
            version.performClick();
        } catch (RuntimeException e) {
            thrown = e;
        }
        assertNotNull(thrown);

        // the app's uncaught-exception handler opens the log viewer with the trace
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), thrown);
        // The handler kills the process after starting the log viewer.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Intent log = shadowOf(app).getNextStartedActivity();
        assertEquals(LogViewerActivity.class.getName(), log.getComponent().getClassName());
        LogViewerActivity viewer = (LogViewerActivity) start(log);
        String shown = ((TextView) viewer.findViewById(R.id.text_log)).getText().toString();
        // The shown log holds the thrown trace, whose text includes Easter Egg.
        assertTrue(shown.contains("Easter Egg"));

        shadowOf(viewer).clickMenuItem(R.id.copy_log);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the exact shown log text on the clipboard.
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        viewer.findViewById(R.id.log_viewer_feedback_btn).performClick();
        Intent mail = shadowOf(viewer).getNextStartedActivity();
        assertEquals("mailto", mail.getData().getScheme());
        // Feedback mails the same log text as the body.
        assertEquals(shown, mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
