/*
 * Shows a bottom sheet dialog with text read from a raw resource; action 0 picks one resource and
 * title, and any other value picks another. Each branch reads the whole resource into a UTF-8
 * string and inflates the dialog layout. It then sets a fake-bold title and scans the text line by
 * line, bolding each line that starts with a marker ("*" for action 0, "V" otherwise). The dialog
 * cannot be dismissed by touching outside it.
 */
package app.ui.listeners;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import kotlin.text.Charsets;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.briviria.volumeman.R;
import com.briviria.volumeman.activities.AboutActivity;

import java.io.IOException;
import java.io.InputStream;

public final class AboutTextDialogClickListener implements View.OnClickListener {

    // Selects the raw text resource and the title shown in the dialog
    public final int action;
    /**
     * Supplies the resources, layout inflater and strings, and serves as the dialog's context.
     */
    public final AboutActivity activity;

    public AboutTextDialogClickListener(AboutActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0 -> {
                AboutActivity instance = AboutActivity.instance;
                Intrinsics.checkNotNullParameter(activity, "this$0");

                AboutActivity activity = this.activity;
                // Declared outside the try so the finally block can close the stream even when
                // reading fails.
                InputStream fis = null;
                String aboutString;
                try {
                    fis = activity.getResources().openRawResource(2131820545);
                    // The buffer is sized by available() and filled with a single read call.
                    byte[] buffer = new byte[fis.available()];
                    fis.read(buffer);
                    aboutString = new String(buffer, Charsets.UTF_8);
                } catch (IOException exception) {
                    exception.printStackTrace();
                    // On a read failure the text stays null, so the dialog still opens, with an
                    // empty message.
                    aboutString = null;
                } finally {
                    try {
                        if (fis != null) fis.close();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }

                BottomSheetDialog dialog = new BottomSheetDialog(activity);
                // Inflated with no parent; the dialog takes the root view through setContentView
                // below.
                View dialogLayout = activity.getLayoutInflater().inflate(2131492901, null);

                TextView dialogTitle = dialogLayout.findViewById(R.id.dialog_title);
                dialogTitle.setText(activity.getString(2131886113));
                // Fake bold makes the paint draw the title heavier without switching typeface.
                dialogTitle.getPaint().setFakeBoldText(true);

                TextView dialogMessage = dialogLayout.findViewById(R.id.dialog_message);
                SpannableString spannableMessageString = null;

                if (aboutString != null) {
                    spannableMessageString = new SpannableString(aboutString);

                    String[] infoSections = {"*"};
                    // Spans go on the original text while offsets come from this copy; the copy
                    // only adds a trailing newline, so each offset points to the same character in
                    // both.
                    StringBuffer wrapper = new StringBuffer(aboutString + "\n");

                    // Each marker rescans the whole text from offset 0.
                    for (String infoSection : infoSections) {
                        int lineStart = 0;
                        int lineEnd;

                        // A newline is appended to the copy, so the last line is checked too.
                        while ((lineEnd = wrapper.indexOf("\n", lineStart)) != -1) {
                            // Example: for "* Title\nbody" the copy is "* Title\nbody\n". The
                            // first line ends at offset 7 and starts with "*", so characters 0 to
                            // 7 are bolded; "body" (8 to 12) is not.
                            if (wrapper.substring(lineStart, lineEnd).startsWith(infoSection)) {
                                spannableMessageString.setSpan(new StyleSpan(Typeface.BOLD), lineStart, lineEnd, 0x11);
                            }

                            // Moving past the newline makes indexOf search forward, so the loop
                            // ends once no newline is left.
                            lineStart = lineEnd + 1;
                        }
                    }
                }

                dialogMessage.setText(spannableMessageString);

                dialog.setContentView(dialogLayout);
                // Touches outside the sheet leave it open.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            // Same steps as action 0 with a different resource, title and marker, so a change to
            // one branch needs the same change in the other.
            default -> {
                AboutActivity instance = AboutActivity.instance;
                Intrinsics.checkNotNullParameter(activity, "this$0");

                AboutActivity activity = this.activity;
                InputStream fis = null;
                String thanksToString;
                try {
                    fis = activity.getResources().openRawResource(2131820548);
                    byte[] buffer = new byte[fis.available()];
                    fis.read(buffer);
                    thanksToString = new String(buffer, Charsets.UTF_8);
                } catch (IOException exception) {
                    exception.printStackTrace();
                    thanksToString = null;
                } finally {
                    try {
                        if (fis != null) fis.close();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }

                BottomSheetDialog dialog = new BottomSheetDialog(activity);
                View dialogLayout = activity.getLayoutInflater().inflate(2131492901, null);

                TextView dialogTitle = dialogLayout.findViewById(R.id.dialog_title);
                dialogTitle.setText(activity.getString(2131886116));
                dialogTitle.getPaint().setFakeBoldText(true);

                TextView dialogMessage = dialogLayout.findViewById(R.id.dialog_message);
                SpannableString spannableMessageString = null;

                if (thanksToString != null) {
                    spannableMessageString = new SpannableString(thanksToString);

                    String[] infoSections = {"V"};
                    StringBuffer wrapper = new StringBuffer(thanksToString + "\n");

                    for (String infoSection : infoSections) {
                        int lineStart = 0;
                        int lineEnd;

                        while ((lineEnd = wrapper.indexOf("\n", lineStart)) != -1) {
                            if (wrapper.substring(lineStart, lineEnd).startsWith(infoSection)) {
                                spannableMessageString.setSpan(new StyleSpan(Typeface.BOLD), lineStart, lineEnd, 0x11);
                            }

                            lineStart = lineEnd + 1;
                        }
                    }
                }

                dialogMessage.setText(spannableMessageString);

                dialog.setContentView(dialogLayout);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

}
