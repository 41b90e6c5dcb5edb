/*
 * Saves the two loudness limits typed into a settings dialog when its button is pressed. The
 * owning preference listener checks the texts. Accepted values are stored multiplied by 100 and
 * committed, then the dialog closes with a toast. Rejected input writes nothing and leaves the
 * dialog open.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.briviria.volumeman.activities.SettingsActivity;

import kotlin.jvm.internal.Intrinsics;

import prefs.AppPrefs;

public final class LoudnessSaveListener implements View.OnClickListener {
    public final EditText minField, maxField;
    public final SettingsActivity.PreferenceClickListener owner;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final Context context;

    public LoudnessSaveListener(EditText minField, EditText maxField, SettingsActivity.PreferenceClickListener owner, androidx.appcompat.app.AlertDialog dialog, Context context) {
        this.minField = minField;
        this.maxField = maxField;
        this.owner = owner;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        // A missing field yields the text "null", which goes to the range check like any other
        // input.
        String minValueText = String.valueOf(minField != null ? minField.getText() : null);
        String maxValueText = String.valueOf(maxField != null ? maxField.getText() : null);
        if (owner.isLoudnessRangeValid(minValueText, maxValueText)) {
            // Parsing runs only after isLoudnessRangeValid accepts both texts, so that check
            // decides what reaches parseInt.
            int min = Integer.parseInt(minValueText);
            int max = Integer.parseInt(maxValueText);
            SharedPreferences.Editor editor = AppPrefs.settingsEditor;
            if (editor == null) {
                Intrinsics.throwUninitializedPropertyAccessException("settingsEditor");
                throw null;
            }
            // Values are scaled by 100 before storing, so a typed 5 and 30 are saved as 500 and
            // 3000.
            editor.putInt("loudness_min_value", min * 100);
            editor = AppPrefs.settingsEditor;
            if (editor == null) {
                Intrinsics.throwUninitializedPropertyAccessException("settingsEditor");
                throw null;
            }
            editor.putInt("loudness_max_value", max * 100);
            editor = AppPrefs.settingsEditor;
            if (editor == null) {
                Intrinsics.throwUninitializedPropertyAccessException("settingsEditor");
                throw null;
            }
            // The puts through AppPrefs.settingsEditor reach storage only here, both in one
            // synchronous commit.
            editor.commit();
            dialog.dismiss();
            Toast.makeText(context, 2131886409, Toast.LENGTH_SHORT).show();
        }
    }
}
