/*
 * Shows a message read from a raw resource, with light line-prefix formatting, above a row of
 * positive and negative buttons. onCreate looks up the views, then either hides the button row
 * when the from_about_page extra is true, or disables the positive button and registers a
 * ScrollEnableListener on the scroll view. The raw text is read as UTF-8; lines starting with a
 * heading or number prefix are enlarged, and those plus bullet lines are made bold, through spans
 * on one SpannableString. Finally the button labels and click listeners are set.
 */
package com.briviria.volumeman.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.button.MaterialButton;
import com.briviria.volumeman.R;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import app.ui.listeners.AppClickListener;
import app.ui.listeners.BackNavigationActivity;
import app.ui.listeners.NavigateClickListener;
import app.ui.listeners.ScrollEnableListener;

import kotlin.text.Charsets;

public final class MessageActivity extends BackNavigationActivity {
    /**
     * Public and assigned in onCreate, so listener objects that are given this activity can reach
     * the button row and the positive button; both are null until onCreate runs.
     */
    public LinearLayoutCompat layoutBtn;
    public MaterialButton positiveBtn;

    public static final int ZERO = 0;

    @Override
    public final
    void onCreate(Bundle savedInstanceState) {
        setTitle(this.getString(2131886386));
        super.onCreate(savedInstanceState);
        setContentView(2131492899);
        final View myTextView = findViewById(R.id.text_msg);
        Intrinsics.checkNotNullExpressionValue(myTextView, "findViewById(R.id.text_msg)");
        TextView textView = (TextView) myTextView;
        final View myButton= findViewById(R.id.message_positive_btn);
        Intrinsics.checkNotNullExpressionValue(myButton, "findViewById(R.id.message_positive_btn)");
        positiveBtn = (MaterialButton) myButton;
        final View myButton2= findViewById(R.id.message_negative_btn);
        Intrinsics.checkNotNullExpressionValue(myButton2, "findViewById(R.id.message_negative_btn)");
        MaterialButton negativeBtn = (MaterialButton) myButton2;
        final View layout = findViewById(R.id.message_layout_btn);
        Intrinsics.checkNotNullExpressionValue(layout, "findViewById(R.id.message_layout_btn)");
        layoutBtn = (LinearLayoutCompat) layout;
        final Intent intent = getIntent();
        final boolean arg = false;
        // A missing extra reads as false, so by default the message is shown with its buttons.
        boolean fromAboutPage = intent.getBooleanExtra("from_about_page", arg);
        if(fromAboutPage) {
            final View myLayout = layoutBtn;
            if(myLayout != null) {
                // 8 is View.GONE: the button row is removed from the layout and takes up no space.
                myLayout.setVisibility(8);
            }
            else {
                Intrinsics.throwUninitializedPropertyAccessException("layoutBtn");
                throw null;
            }
        }
        else {
            final View myButton3 = positiveBtn;
            if(myButton3 != null) {
                // When the buttons are shown, the positive button starts disabled; the
                // ScrollEnableListener registered below is given both the scroll view and this
                // activity.
                myButton3.setEnabled(false);
                final View myView = findViewById(R.id.scroll_view_msg);
                Intrinsics.checkNotNullExpressionValue(myView, "findViewById(R.id.scroll_view_msg)");
                ScrollView scrollView = (ScrollView) myView;
                ViewTreeObserver viewTreeObserver = scrollView.getViewTreeObserver();
                ScrollEnableListener scrollEnablesListener = new ScrollEnableListener(scrollView, this);
                viewTreeObserver.addOnScrollChangedListener(scrollEnablesListener);
            }
            else {
                Intrinsics.throwUninitializedPropertyAccessException("positiveBtn");
                throw null;
            }
        }
        InputStream stream = null;
        String messageText = null;
        SpannableString myString;
        try {
            // The stream is declared outside the try so the finally block can close it even when
            // reading throws.
            stream = getResources().openRawResource(2131820546);
            // The buffer is sized from available() and filled by a single read call, then decoded
            // as UTF-8.
            int available = stream.available();
            byte[] byteArray = new byte[available];
            stream.read(byteArray);
            Charset charSet = Charsets.UTF_8;
            messageText = new String(byteArray, charSet);
        }
        catch(IOException e) {
            // On an IOException messageText stays null, the text view is set to null and the
            // buttons are still set up.
            e.printStackTrace();
        }
        finally {
            if(stream != null) {
                try {
                    stream.close();
                }
                catch(IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }
        if(messageText != null) {
            SpannableString str = new SpannableString(messageText);
            // heading and numbered lines get a larger text size
            String[] sizePrefixes = new String[]{"#", "1.", "2.", "3.", "4.", "5.", "6."};
            // A newline is appended so the last line also ends in a terminator that indexOf can
            // find. Every line end then stays within messageText's length, which keeps the indices
            // valid for spans on str. For "# Title\nBody" the lines are 0 to 7 and 8 to 12.
            StringBuffer targetResult1 = new StringBuffer(messageText + '\n');
            int scaledSp = 24;
            float density = getResources().getDisplayMetrics().scaledDensity;
            for (int i = 0; i < 7; ++i) {
                String prefix = sizePrefixes[i];
                String value = "\n";
                int lineStart = 0;
                while (true) {
                    int lineEnd = targetResult1.indexOf(value, lineStart);
                    if(lineEnd == -1) {
                        break;
                    }
                    if(targetResult1.substring(lineStart, lineEnd).startsWith(prefix)) {
                        // Converts 24 sp to pixels with rounding: at scaledDensity 2.0, 24 * 2.0 +
                        // 0.5 = 48.5 becomes a 48 pixel text size.
                        int sizeInScaledPixels = (int) ((((float) scaledSp) * density) + 0.5f);
                        AbsoluteSizeSpan size = new AbsoluteSizeSpan(sizeInScaledPixels);
                        // The span covers the line without its newline; flag 17 is
                        // Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
                        str.setSpan(size, lineStart, lineEnd, 17);
                    }
                    // The scan resumes just past the newline and stops when none remains, which
                    // the appended newline guarantees after the last line.
                    lineStart = lineEnd + 1;
                }
            }
            // bullet, heading and numbered lines are shown in bold
            String[] boldPrefixes = new String[]{"*", "#", "1.", "2.", "3.", "4.", "5.", "6."};
            // A separate scan with the same line logic; "*" is only in this list, so bullet lines
            // are bold but keep the normal size.
            StringBuffer targetResult2 = new StringBuffer(messageText + '\n');
            int i = 0;
            int prefixCount = boldPrefixes.length;
            while(i < prefixCount) {
                String prefix = boldPrefixes[i];
                String value1 = "\n";
                int lineStart = 0;
                while(true) {
                    int lineEnd = targetResult2.indexOf(value1, lineStart);
                    if(lineEnd == -1) {
                        break;
                    }
                    if(targetResult2.substring(lineStart, lineEnd).startsWith(prefix)) {
                        // Style 1 is Typeface.BOLD.
                        StyleSpan style = new StyleSpan(1);
                        str.setSpan(style, lineStart, lineEnd, 17);
                    }
                    lineStart = lineEnd + 1;
                }
                ++i;
            }
            myString = str;
        }
        else {
            myString = null;
        }
        // When the resource could not be read, myString is null and the text view shows nothing.
        textView.setText(myString);
        MaterialButton positive = positiveBtn;
        if (positive != null) {
            // Both labels come from string resources and are set here, after the views are found.
            positive.setText(this.getString(2131886124));
            String negative = this.getString(2131886139);
            negativeBtn.setText(negative);
            MaterialButton positive2 = positiveBtn;
            if (positive2 != null) {
                positive2.setOnClickListener((View.OnClickListener) new AppClickListener(3, this));
                negativeBtn.setOnClickListener((View.OnClickListener) new NavigateClickListener(ZERO, this));
                return;
            }
            // Reached only if positiveBtn is null on the second read.
            Intrinsics.throwUninitializedPropertyAccessException("positiveBtn");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("positiveBtn");
        throw null;
    }
}
