package com.briviria.volumeman;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;

import com.briviria.volumeman.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import prefs.AppPrefs;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as its launcher does, past the privacy policy. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Marks the privacy policy as accepted, as its Agree button does. */
    public static void acceptPolicy() {
        // Only the stored value is set here, and later tests read it back. Writing 0 under this
        // key makes the policy count as not accepted again.
        AppPrefs.sharedPreferencesEditor.putInt("privacy_policy_date", 20230410).commit();
    }

    /** Marks the policy accepted and this version's changelog seen, as a later start finds them. */
    public static void acceptPolicyAndChangelog() {
        acceptPolicy();
        AppPrefs.sharedPreferencesEditor.putLong("version_code", MyApplication.packageInfo.getLongVersionCode()).commit();
    }

    /**
     * Starts MainActivity from the launcher intent, with the policy accepted and the changelog already
     * seen. The package gets a signature of the host (not the app's key), as an installed package
     * always has one.
     */
    public static ActivityController<MainActivity> startMain() {
        resetSnackbars();
        acceptPolicyAndChangelog();
        Context context = RuntimeEnvironment.getApplication();
        // The signatures are set before the activity is built, so the start-up code reads them.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c0d")};
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Runs the work that creation and resume posted, so the caller sees the settled screen.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Material's snackbar queue is a static of the library, which Robolectric does not reset
     * between tests: a snackbar of an earlier test would hold back the next one.
     */
    public static void resetSnackbars() {
        try {
            // Clearing the library's singleton gives the next snackbar an empty queue.
            ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"),
                    "snackbarManager", null);
        } catch (ClassNotFoundException e) {
            // If the class is not found, the test fails at once rather than running on with a
            // stale queue.
            throw new AssertionError(e);
        }
    }

    /** Taps a bottom-navigation tab of the main screen. */
    public static void selectTab(MainActivity activity, int itemId) {
        View item = activity.navView.findViewById(itemId);
        item.performClick();
        // Runs the work the tab switch posted before the caller inspects the screen.
        ShadowLooper.idleMainLooper();
    }
}
