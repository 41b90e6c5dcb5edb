/*
 * Saves the pro loudness limits from a settings dialog. Once the owning preference listener
 * accepts both texts, they are parsed as integers and stored unscaled as floats under their own
 * keys. They are then committed and the dialog closes with a toast. Otherwise nothing is written
 * and the dialog stays open.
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

public final class ProLoudnessSaveListener implements View.OnClickListener {
    public final EditText minField, maxField;
    public final SettingsActivity.PreferenceClickListener owner;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final Context context;

    public ProLoudnessSaveListener(EditText minField, EditText maxField, SettingsActivity.PreferenceClickListener owner, androidx.appcompat.app.AlertDialog dialog, Context context) {
        this.minField = minField;
        this.maxField = maxField;
        this.owner = owner;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        // A missing field yields the text "null", which the range check receives like any other
        // input.
        String minValueText = String.valueOf(minField != null ? minField.getText() : null);
        String maxValueText = String.valueOf(maxField != null ? maxField.getText() : null);
        if (owner.isLoudnessRangeValid(minValueText, maxValueText)) {
            // parseInt is reached only when isLoudnessRangeValid has returned true for both texts.
            final int min = Integer.parseInt(minValueText);
            final int max = Integer.parseInt(maxValueText);
            SharedPreferences.Editor editor = AppPrefs.settingsEditor;
            if (editor == null) {
                Intrinsics.throwUninitializedPropertyAccessException("settingsEditor");
                throw null;
            }
            // Unlike the plain loudness limits these are not multiplied by 100: a typed 5 is
            // stored as 5.0.
            editor.putFloat("loudness_pro_min_value", min);
            editor = AppPrefs.settingsEditor;
            if (editor == null) {
                Intrinsics.throwUninitializedPropertyAccessException("settingsEditor");
                throw null;
            }
            editor.putFloat("loudness_pro_max_value", max);
            editor = AppPrefs.settingsEditor;
            if (editor == null) {
                Intrinsics.throwUninitializedPropertyAccessException("settingsEditor");
                throw null;
            }
            // Both floats reach storage only here, in one synchronous commit.
            editor.commit();
            dialog.dismiss();
            Toast.makeText(context, 2131886409, Toast.LENGTH_SHORT).show();
        }
    }
}
