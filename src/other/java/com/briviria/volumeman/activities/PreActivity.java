/*
 * On creation this activity hides its action bar and shows a dialog that cannot be cancelled,
 * asking the user to accept the privacy policy. Its message contains a link that opens
 * MessageActivity on the policy page. The positive button is wired to a listener on this activity
 * and the negative one to a dialog listener. A check box controls when the positive button can be
 * pressed.
 */
package com.briviria.volumeman.activities;

import base.ActivityButtonListener;
import base.BaseActivity;
import base.DialogButtonListener;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import compat.DecorActionBar;
import compat.DialogParams;
import compat.ModalDialog;

import helpers.LinkSpan;

import listeners.ButtonToggleListener;

import text.StringMatcher;

import util.AppUtils;

public final class PreActivity extends BaseActivity {
    public static final int DEFAULT_STATE = 0;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DecorActionBar actionBar = getDecorActionBar();
        // Hide the action bar without animating it
        if (actionBar != null && !actionBar.hiddenByApp) {
            actionBar.hiddenByApp = true;
            actionBar.updateVisibility(false);
        }
        // The dialog is built and shown before any view lookups, because the message, check box
        // and buttons only exist once show() has inflated it.
        dialogs.DialogBuilder builder = new dialogs.DialogBuilder(this);
        String string = getString(2131952027);
        DialogParams params = (DialogParams) builder.params;
        params.title = string;
        builder.setView(2131492903);
        builder.setPositiveButton(2131951661, new ActivityButtonListener(this, 1));
        builder.setNegativeButton(2131951690, new DialogButtonListener(1));
        ModalDialog dialog = builder.create();
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(2131296332);
        if (textView != null) {
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so this text is 20sp and follows the user's
            // font scale.
            textView.setTextSize(2, 20.0f);
        }
        // With cancel disabled, back presses and outside taps do not dismiss the dialog; only its
        // buttons act.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        // Views are found through the dialog's window, and a null window or missing view gives
        // null, which the later uses check.
        TextView messageView = window != null ? (TextView) window.findViewById(2131296822) : null;
        Window window2 = dialog.getWindow();
        CheckBox checkBox = window2 != null ? (CheckBox) window2.findViewById(2131296821) : null;
        Button button = dialog.getButton(-1);
        String string2 = getString(2131951796);
        AppUtils.checkNotNullValue("getString(...)", string2);
        SpannableString spannableString = new SpannableString(string2);
        // The intent carries a title plus both a bundled asset page and a web address for
        // MessageActivity.
        Intent intent = new Intent(this, MessageActivity.class);
        intent.putExtra("title", getString(2131952013));
        intent.putExtra("load_url", "file:///android_asset/privacy_policy.html");
        intent.putExtra("browser_url", "https://app-site.example/privacy_policy.html");
        // Make the privacy policy words in the message clickable; the offsets depend on the message language
        try {
            // With "Privacy Policy" in the message the span covers characters 66 to 80, a
            // 14-character range matching that phrase's length; otherwise it covers 18 to 24. Flag
            // 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE. If the text is shorter than the end offset,
            // setSpan throws and the catch leaves the message without a link.
            spannableString.setSpan(new LinkSpan(this, intent), StringMatcher.contains(string2, "Privacy Policy") ? 66 : 18, StringMatcher.contains(string2, "Privacy Policy") ? 80 : 24, 17);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (messageView != null) {
            // LinkMovementMethod is what forwards taps on the text to the clickable span; without
            // it the link would not respond.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (messageView != null) {
            messageView.setText(spannableString);
        }
        if (checkBox != null) {
            checkBox.setText(getString(2131951708));
        }
        // The positive button stays disabled until the check box is ticked
        button.setEnabled(false);
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(new ButtonToggleListener(button, 1));
        }
    }
}
