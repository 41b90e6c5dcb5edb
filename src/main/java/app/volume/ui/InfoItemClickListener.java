/*
 * Handles clicks for two lists: rows of the about screen's InfoAdapter (kind 0) and theme choices
 * in NavigationColors (kind 1). For about rows, position picks the action. Position 0 counts taps
 * and throws on the tenth. Position 1 opens a link through an app's own URI scheme, with a web
 * address as fallback. Position 2 shares text through a chooser, 3 starts a feedback mail, and 4
 * shows a raw text resource in a bottom sheet. Resources and the first launch attempts use the
 * static AboutActivity.instance, while the resolved launches for positions 1 and 2 use the
 * adapter's context. When 1 to 3 launch nothing, control reaches MyApplication's not-found
 * handler. For theme rows, a new choice is saved and the activity restarted.
 */
package app.volume.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.activities.AboutActivity;

import kotlin.text.Charsets;

import com.briviria.volumeman.R;

import prefs.AppPrefs;

import app.ui.listeners.ThemedActivity;
import theme.AppColors;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class InfoItemClickListener implements View.OnClickListener
{
    /**
     * Is 0 for an InfoAdapter owner and 1 for a NavigationColors owner. Only the constructor sets
     * it, and onClick casts owner to match.
     */
    public final int kind;
    public final int position;
    public final RecyclerView.Adapter owner;

    /**
     * Takes position first, while the other constructor takes the owner first.
     */
    public InfoItemClickListener(final int position, final NavigationColors navigationColors) {
        this.kind = 1;
        this.position = position;
        this.owner = navigationColors;
    }

    public InfoItemClickListener(final InfoAdapter owner, final int position) {
        this.kind = 0;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(final View view) {
        // Any kind other than 0 goes to the default branch, which treats owner as
        // NavigationColors.
        switch (this.kind) {
            case 0: {
                final InfoAdapter infoAdapter = (InfoAdapter)this.owner;
                final AboutActivity instance = AboutActivity.instance;
                if (this.position != 0) {
                    final Context context = infoAdapter.context;
                    if (this.position != 1) {
                        if (this.position != 2) {
                            if (this.position != 3) {
                                if (this.position != 4) {
                                    // Positions above 4, and negative ones, fall out of the chain
                                    // here with no action.
                                    return;
                                }
                                // read the raw text resource and show it in a bottom sheet
                                String s;
                                InputStream format = null;
                                try {
                                    format = instance.getResources().openRawResource(2131820544);
                                    // The buffer is sized by available() and filled by a single
                                    // read, then decoded as UTF-8. An IOException leaves s null,
                                    // so the sheet gets no body text.
                                    final byte[] array = new byte[format.available()];
                                    format.read(array);
                                    s = new String(array, Charsets.UTF_8);
                                }
                                catch (IOException ioException) {
                                    ioException.printStackTrace();
                                    s = null;
                                }
                                finally {
                                    // Closing in finally releases the stream whether or not
                                    // reading failed; a failed close is only logged.
                                    if (format != null) {
                                        try {
                                            format.close();
                                        } catch (IOException ioException) {
                                            ioException.printStackTrace();
                                        }
                                    }
                                }
                                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(instance);
                                final View inflate = instance.getLayoutInflater().inflate(2131492901, null);
                                final View viewById = inflate.findViewById(2131296455);
                                final TextView textView = (TextView)viewById;
                                // The title is a string resource drawn with fake bold; the body
                                // text is built from s below.
                                textView.setText((CharSequence)instance.getString(2131886109));
                                textView.getPaint().setFakeBoldText(true);
                                final View viewById2 = inflate.findViewById(2131296454);
                                final TextView textView2 = (TextView)viewById2;
                                SpannableString text = null;
                                if (s != null) {
                                    text = new SpannableString(s);
                                    final String[] marks = { "?", "\uff1f" };
                                    final StringBuffer sb = new StringBuffer(s + "\n");
                                    // bold each line that matches one of the question marks
                                    for (int i = 0; i < marks.length; i++) {
                                        final String mark = marks[i];
                                        int start = 0;
                                        while (true) {
                                            final int index = sb.indexOf("\n", start);
                                            if (index == -1) {
                                                break;
                                            }
                                            if (sb.substring(start, index).contains(mark)) {
                                                text.setSpan(new StyleSpan(1), start, index, 17);
                                            }
                                            start = index + 1;
                                        }
                                    }
                                }
                                textView2.setText(text);
                                bottomSheetDialog.setContentView(inflate);
                                // Touching outside the sheet does not dismiss it.
                                bottomSheetDialog.setCanceledOnTouchOutside(false);
                                bottomSheetDialog.show();
                                return;
                            }
                            final Intent intent = new Intent("android.intent.action.SENDTO");
                            intent.setData(Uri.parse("mailto:feedback@mail.example"));
                            // The subject joins two string resources as "[first] second".
                            intent.putExtra("android.intent.extra.SUBJECT", "[" + instance.getString(2131886207) + "] " + instance.getString(2131886127));
                            try {
                                instance.startActivity(intent);
                                return;
                            }
                            catch (ActivityNotFoundException ex) {
                                // handled by the fallback below
                            }
                        }
                        else {
                            final Intent intent2 = new Intent("android.intent.action.SEND");
                            intent2.setType("text/plain");
                            intent2.putExtra("android.intent.extra.TEXT", instance.getString(2131886219) + "\nhttps://store.example/apk/sample.app");
                            final Intent chooser = Intent.createChooser(intent2, instance.getString(2131886115));
                            final PackageManager packageManager = context.getPackageManager();
                            // The chooser starts only if the package manager resolves it;
                            // otherwise control falls through to the not-found handler.
                            if (packageManager != null && packageManager.resolveActivity(chooser, 65536) != null) {
                                context.startActivity(chooser);
                                return;
                            }
                        }
                    }
                    else {
                        final Intent intent3 = new Intent("android.intent.action.VIEW");
                        try {
                            // The first attempt targets an app's own URI scheme. If nothing
                            // handles it, the exception path below puts a web URI on the same
                            // intent.
                            intent3.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_APP_GROUP_KEY"));
                            instance.startActivity(intent3);
                            return;
                        }
                        catch (ActivityNotFoundException ex) {
                            // no QQ app: try the web page instead
                            intent3.setData(Uri.parse("https://qm.qq.com/cgi-bin/qm/qr?k=YOUR_WEB_GROUP_KEY"));
                            final PackageManager packageManager2 = context.getPackageManager();
                            // The web URI starts only when some activity resolves it; otherwise
                            // execution continues past this branch to the not-found handler.
                            if (packageManager2 != null && packageManager2.resolveActivity(intent3, 65536) != null) {
                                context.startActivity(intent3);
                                return;
                            }
                        }
                    }
                    // Reached only from positions 1, 2 or 3 when their launch did not happen.
                    final PackageInfo packageInfo = MyApplication.packageInfo;
                    MyApplication.AppServices.onActivityNotFound(instance);
                }
                else {
                    // Position 0 counts taps in infoAdapter.snackbarFlag, which lasts across
                    // clicks because the adapter owns it.
                    final BaseTransientBottomBar snackbar = infoAdapter.snackbar;
                    final BaseTransientBottomBar.BaseCallback callback = infoAdapter.dismissCallback;
                    // The dismiss callback is detached from the previous snackbar before a new one
                    // is made, so only the snackbar currently shown carries it.
                    if (snackbar != null && callback != null) {
                        snackbar.removeCallback(callback);
                    }
                    final int clicks = infoAdapter.snackbarFlag + 1;
                    infoAdapter.snackbarFlag = clicks;
                    // On the tenth tap the counter resets to zero and a RuntimeException is thrown
                    // out of onClick.
                    if (clicks >= 10) {
                        infoAdapter.snackbarFlag = 0;
                        throw new RuntimeException("Congratulations! You Found an Easter Egg:)");
                    }
                    final ConstraintLayout layout = AboutActivity.rootLayout;
                    Snackbar of;
                    // Taps 1 to 6 show "+N" followed by "S". Taps 7 to 9 show two string resources
                    // around the taps left; for example, the 7th tap shows 10 - 7 = 3.
                    if (clicks > 6) {
                        of = Snackbar.make(layout, instance.getString(2131886142) + (10 - infoAdapter.snackbarFlag) + instance.getString(2131886141), -1);
                        final PackageInfo packageInfo = MyApplication.packageInfo;
                        // The accent action color is applied only outside dark theme.
                        if (!MyApplication.AppServices.isDarkTheme(instance)) {
                            of.setActionTextColor(AppColors.accent);
                        }
                    }
                    else {
                        of = Snackbar.make(layout, "+" + clicks + "S", -1);
                        final PackageInfo packageInfo = MyApplication.packageInfo;
                        if (!MyApplication.AppServices.isDarkTheme(instance)) {
                            of.setActionTextColor(AppColors.accent);
                        }
                    }
                    infoAdapter.snackbar = of;
                    if (callback != null) {
                        of.addCallback(callback);
                    }
                    // The field is read back right after it was assigned, so current is the
                    // snackbar just made.
                    final Snackbar current = infoAdapter.snackbar;
                    if (current != null) {
                        current.show();
                    }
                }
                return;
            }
            default: {
                final NavigationColors navigationColors = (NavigationColors)this.owner;
                final Integer[] themeValues = NavigationColors.themeValues;
                final int appTheme = ThemedActivity.ThemePrefs.getAppTheme();
                final int currentTheme = ThemedActivity.ThemePrefs.getAppTheme();
                final Integer[] themeValues2 = NavigationColors.themeValues;
                // Picking the theme that is already active does nothing; position indexes
                // NavigationColors.themeValues.
                if (currentTheme != themeValues2[this.position].intValue()) {
                    final PackageInfo packageInfo = MyApplication.packageInfo;
                    final Activity activity = navigationColors.activity;
                    // Outside dark theme the choice is saved and applied. In dark theme a snackbar
                    // is shown instead and the stored theme stays unchanged.
                    if (!MyApplication.AppServices.isDarkTheme(activity)) {
                        // store the chosen theme and restart the activity to apply it
                        final SharedPreferences.Editor editor = AppPrefs.sharedPreferencesEditor;
                        editor.putInt("app_theme", themeValues2[this.position]);
                        final SharedPreferences.Editor editor2 = AppPrefs.sharedPreferencesEditor;
                        // commit writes synchronously, so the value is stored before the activity
                        // restarts.
                        editor2.commit();
                        // The intent is taken before finish, so the restarted activity gets the
                        // intent it was launched with. The fade pair replaces the default
                        // transition.
                        final Intent intent = activity.getIntent();
                        activity.finish();
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                    else {
                        final View viewById = activity.findViewById(2131296330);
                        final Snackbar snackbar = Snackbar.make(viewById, 2131886358, -1);
                        if (!MyApplication.AppServices.isDarkTheme(activity)) {
                            snackbar.setActionTextColor(AppColors.accent);
                        }
                        snackbar.show();
                    }
                }
                return;
            }
        }
    }
}
