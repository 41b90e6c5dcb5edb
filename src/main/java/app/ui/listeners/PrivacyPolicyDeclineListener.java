/*
 * Declining stores 0 as privacy_policy_date and commits it before
 * ActivityStack.Finisher.finishAll() runs, so the value is written by the time the screens close.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import stack.ActivityStack;

import prefs.AppPrefs;

/**
 * The Dialog.OnClickListener triggered when the user declines the privacy policy of the app.
 */
public final class PrivacyPolicyDeclineListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");

        AppPrefs.sharedPreferencesEditor.putInt("privacy_policy_date", 0);
        AppPrefs.sharedPreferencesEditor.commit();

        ArrayList<Activity> activities = ActivityStack.activities;
        ActivityStack.Finisher.finishAll();
    }

}
