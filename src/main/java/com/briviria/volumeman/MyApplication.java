/*
 * Runs once per process before any screen: it initialises AppPrefs, then caches the package info,
 * two system managers and five audio effects on the global output session in static fields that
 * AppServices and other code read. It counts launches in the app's own preferences and installs a
 * process-wide crash handler that hands the stack trace to LogViewerActivity and ends the process.
 * AppServices adds static lookups over these fields plus locale, theme and browser helpers.
 */
package com.briviria.volumeman;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.briviria.volumeman.activities.LogViewerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import prefs.AppPrefs;

/**
 * The application: sets up the preferences holder, the package info, the audio and notification
 * managers and the probe effects on session 0 (null where the device has none), and opens the log
 * viewer with the trace of an uncaught exception.
 */
public class MyApplication extends Application {
    /**
     * Info of this app's own package, fetched with flags 0.
     */
    public static PackageInfo packageInfo;
    public static AudioManager audioManager;
    public static NotificationManager notificationManager;
    /**
     * Each effect field is null when the device cannot create that effect, so readers must check
     * for null.
     */
    public static Equalizer equalizer;
    public static BassBoost bassBoost;
    public static Virtualizer virtualizer;
    public static LoudnessEnhancer loudnessEnhancer;
    public static PresetReverb presetReverb;
    /** Launches of the app before this one. */
    public static int launchCount;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first: the launch count below and every reader of AppPrefs depend on the
        // objects it creates.
        AppPrefs.init(this);
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is treated as fatal: the checked exception is rethrown
            // unchecked and startup stops.
            throw new IllegalStateException(e);
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Priority 0 on audio session 0, the global output mix; a device without the effect
            // throws a RuntimeException, which is caught so startup goes on.
            equalizer = new Equalizer(0, 0);
        } catch (RuntimeException e) {
            equalizer = null;
        }
        try {
            bassBoost = new BassBoost(0, 0);
        } catch (RuntimeException e) {
            bassBoost = null;
        }
        try {
            virtualizer = new Virtualizer(0, 0);
        } catch (RuntimeException e) {
            virtualizer = null;
        }
        try {
            // LoudnessEnhancer's constructor takes only the session id, with no priority.
            loudnessEnhancer = new LoudnessEnhancer(0);
        } catch (RuntimeException e) {
            loudnessEnhancer = null;
        }
        try {
            presetReverb = new PresetReverb(0, 0);
        } catch (RuntimeException e) {
            presetReverb = null;
        }
        // The count is read before the increment: on the first launch launchCount is 0 and 1 is
        // stored; commit writes synchronously.
        launchCount = AppPrefs.sharedPreferences.getInt("launch_count", 0);
        AppPrefs.sharedPreferencesEditor.putInt("launch_count", launchCount + 1).commit();
        // Replaces the default handler for every thread without chaining to the previous one, so
        // the system's own crash handling does not run.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            Log.e("VolumeMan", trace.toString());
            Intent intent = new Intent(this, LogViewerActivity.class);
            intent.putExtra("log_summary", trace.toString());
            // The application context is not an activity, so NEW_TASK is required; CLEAR_TASK
            // makes the log viewer the only activity in that task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // The crashed process is ended once the viewer's start has been requested.
            android.os.Process.killProcess(android.os.Process.myPid());
        });
    }

    /**
     * The app's helpers.
     */
    public static final class AppServices {
        private AppServices() {
        }

        public static AudioManager getAudioManager() {
            return audioManager;
        }

        public static NotificationManager getNotificationManager() {
            return notificationManager;
        }

        public static int getLaunchCount() {
            return launchCount;
        }

        public static Drawable getDrawable(Context context, int resId) {
            return AppCompatResources.getDrawable(context, resId);
        }

        /** The colour resource of the current theme's accent. */
        public static int getThemeColorRes(Context context) {
            TypedValue value = new TypedValue();
            // With resolveRefs true, resourceId is set when colorAccent names a colour resource;
            // it stays 0 when the theme gives a literal value or lacks the attribute, and the
            // app's own colorAccent is returned then.
            context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
            return value.resourceId != 0 ? value.resourceId : R.color.colorAccent;
        }

        public static boolean isDarkTheme(Context context) {
            // Keeps only the night bits of uiMode; UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED
            // both give false.
            return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES;
        }

        public static Animation loadAnimation(Context context, int animRes) {
            return AnimationUtils.loadAnimation(context, animRes);
        }

        /** The position of the chosen language in language_names_group; 0 follows the system. */
        public static int getLanguageIndex() {
            // Stored as a string in the settings preferences, default "0"; parseInt throws
            // NumberFormatException on a non-numeric value.
            return Integer.parseInt(AppPrefs.settings.getString("language", "0"));
        }

        /** Wraps the context in the chosen language; the system's language stays for index 0. */
        public static Context applyLocale(Context base) {
            int index = getLanguageIndex();
            if (index == 0) return base;
            // The same index is used on language_tags_group, so the tag array must keep the order
            // of language_names_group.
            String[] tags = base.getResources().getStringArray(R.array.language_tags_group);
            Locale locale = Locale.forLanguageTag(tags[index]);
            // Also changes the process-wide default locale, not only the locale of the returned
            // context.
            Locale.setDefault(locale);
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            configuration.setLocale(locale);
            // Returns a new context carrying the locale; the base configuration is copied first,
            // so the base context is left unchanged.
            return base.createConfigurationContext(configuration);
        }

        public static void onActivityNotFound(Context context) {
            Toast.makeText(context, R.string.no_app_found, Toast.LENGTH_SHORT).show();
        }

        public static void handleNoAudioEffectsApps(Context context) {
            Toast.makeText(context, R.string.no_audio_effects_apps, Toast.LENGTH_SHORT).show();
        }

        /** Opens the app's store page in the browser, where no store app answers. */
        public static void openStoreFallback(Activity activity) {
            // The package name is appended as the id parameter of the store page address.
            openPage(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        }

        public static void openSupportPage(Context context) {
            openPage(context, context.getString(R.string.support_page_url));
        }

        private static void openPage(Context context, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a non-activity context needs NEW_TASK.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When no app handles the view intent, a toast is shown instead of startActivity
            // throwing ActivityNotFoundException.
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                context.startActivity(intent);
            } else {
                onActivityNotFound(context);
            }
        }
    }
}
