/*
 * Handles clicks on two kinds of rows, chosen by mode. Mode 0 treats owner as an EffectsAdapter
 * and opens a bottom sheet for typing the effect's value, wired to DecrementClickListener,
 * IncrementClickListener, ConfirmValueClickListener and a dismiss listener. Any other mode treats
 * owner as ModeSettings and switches the output mode. It clears the per-stream volume locks, stops
 * the OutputService on API 31 and later, and commits the new mode. It then shows a snackbar or
 * applies the output, starts the service again and, 250 ms later, posts an OutputLockRunnable with
 * the flags of the streams it unlocked.
 */
package app.volume.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import prefs.AppPrefs;
import theme.AppColors;
import app.ui.listeners.DismissClickListener;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.R;
import com.briviria.volumeman.activities.MainActivity;
import com.briviria.volumeman.activities.SettingsActivity;
import com.briviria.volumeman.services.OutputService;

import kotlin.jvm.internal.Intrinsics;

public final class VolumeRowClickListener implements View.OnClickListener {

    /**
     * 0 means effect rows and any other value means output mode rows; the cast of owner in onClick
     * depends on it.
     */
    public final int mode;
    /**
     * This is cast to EffectsAdapter or ModeSettings depending on mode.
     */
    public final RecyclerView.Adapter owner;
    /**
     * This is the effect index in mode 0 and the output mode index otherwise. It is also the value
     * stored under "output_mode".
     */
    public final int position;
    public final RecyclerView.ViewHolder holder;

    public VolumeRowClickListener(RecyclerView.Adapter adapter, int i, RecyclerView.ViewHolder viewHolder, int i2) {
        this.mode = i2;
        this.owner = adapter;
        this.position = i;
        this.holder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                EffectsAdapter effectsAdapter = (EffectsAdapter) this.owner;
                int i = this.position;
                Intrinsics.checkNotNullParameter(effectsAdapter, "this$0");
                Intrinsics.checkNotNullParameter(this.holder, "$holder");
                Context context = effectsAdapter.context;
                // Nothing opens without a context or while the effect at this position is off.
                if (context != null && EffectsAdapter.EffectUtils.isEffectOn(i)) {
                    float f = 100.0f;
                    // Position 2 takes its range from the settings scaled down by 100, so a stored
                    // maximum of 1500 gives 15.0. Other positions use 0.0 to 100.0.
                    float loudnessMaxValue = i == 2 ? ((float) SettingsActivity.SettingsValues.getLoudnessMaxValue()) / 100.0f : 100.0f;
                    float loudnessMinValue = i == 2 ? ((float) SettingsActivity.SettingsValues.getLoudnessMinValue()) / 100.0f : 0.0f;
                    // f is the divisor between stored and shown values: 100 for position 2, 10
                    // otherwise.
                    if (i != 2) {
                        f = 10.0f;
                    }
                    BottomSheetDialog dialog = new BottomSheetDialog(context);
                    // Inflation goes through MainActivity's current instance, which must exist
                    // when the row is clicked.
                    LayoutInflater layoutInflater = MainActivity.Companion.getInstance().getLayoutInflater();
                    View inflate = layoutInflater.inflate(R.layout.dialog_double_value, (ViewGroup) null);
                    Paint paint = ((TextView) inflate.findViewById(R.id.dialog_title)).getPaint();
                    if (paint != null) {
                        paint.setFakeBoldText(true);
                    }
                    AppCompatEditText appCompatEditText = (AppCompatEditText) inflate.findViewById(R.id.custom_value);
                    // The hint reads as the effect label, a slash and its unit.
                    appCompatEditText.setHint(context.getString(EffectsAdapter.labelIds[i].intValue()) + '/' + EffectsAdapter.units[i]);
                    // 8194 is TYPE_CLASS_NUMBER with TYPE_NUMBER_FLAG_DECIMAL, and 12290 adds
                    // TYPE_NUMBER_FLAG_SIGNED, so only position 2 accepts a minus sign.
                    appCompatEditText.setInputType(i == 2 ? 12290 : 8194);
                    InputFilter[] inputFilterArr = new InputFilter[1];
                    // Typed text is capped at 7 characters for position 2 and 5 for the others.
                    if (i == 2) {
                        inputFilterArr[0] = new InputFilter.LengthFilter(7);
                    } else {
                        inputFilterArr[0] = new InputFilter.LengthFilter(5);
                    }
                    appCompatEditText.setFilters(inputFilterArr);
                    // The field starts from the stored value over f, so a stored 35 at position 0
                    // shows "3.5".
                    appCompatEditText.setText(String.valueOf(((float) EffectsAdapter.EffectUtils.getEffectValue(i)) / f));
                    AppCompatImageButton appCompatImageButton = (AppCompatImageButton) inflate.findViewById(R.id.remove_value);
                    if (appCompatImageButton != null) {
                        appCompatImageButton.setImageDrawable(MyApplication.AppServices.getDrawable(context, R.drawable.ic_cancel));
                    }
                    if (appCompatImageButton != null) {
                        // remove_value steps the field down by 0.1 within the range, and f
                        // converts the stored value when the field is empty.
                        appCompatImageButton.setOnClickListener(new DecrementClickListener(appCompatEditText, loudnessMinValue, i, f, loudnessMaxValue));
                    }
                    AppCompatImageButton appCompatImageButton2 = (AppCompatImageButton) inflate.findViewById(R.id.add_value);
                    if (appCompatImageButton2 != null) {
                        appCompatImageButton2.setImageDrawable(MyApplication.AppServices.getDrawable(context, R.drawable.ic_check));
                    }
                    if (appCompatImageButton2 != null) {
                        // add_value steps up the same way; the argument order puts the maximum
                        // before the minimum here.
                        appCompatImageButton2.setOnClickListener(new IncrementClickListener(appCompatEditText, loudnessMaxValue, i, f, loudnessMinValue));
                    }
                    MaterialButton materialButton = (MaterialButton) inflate.findViewById(R.id.cancel_button);
                    Paint paint2 = materialButton != null ? materialButton.getPaint() : null;
                    if (paint2 != null) {
                        paint2.setFakeBoldText(true);
                    }
                    if (materialButton != null) {
                        materialButton.setOnClickListener(new DismissClickListener(dialog, 3));
                    }
                    MaterialButton materialButton2 = (MaterialButton) inflate.findViewById(R.id.ok_button);
                    Paint paint3 = materialButton2 != null ? materialButton2.getPaint() : null;
                    if (paint3 != null) {
                        paint3.setFakeBoldText(true);
                    }
                    if (materialButton2 != null) {
                        // OK maps typed text to progress with the minimum as offset and f as
                        // factor. At position 0, typed 3.5 becomes 35; at position 2 with minimum
                        // 0.5, typed 2.0 becomes 150.
                        materialButton2.setOnClickListener(new ConfirmValueClickListener(appCompatEditText, loudnessMinValue, f, this.holder, effectsAdapter, dialog));
                    }
                    dialog.setContentView(inflate);
                    // A touch outside the sheet does not close it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    return;
                }
                return;
            default:
                ModeSettings modeSettings = (ModeSettings) this.owner;
                Intrinsics.checkNotNullParameter(modeSettings, "this$0");
                Intrinsics.checkNotNullParameter(this.holder, "$holder");
                // Output mode rows do nothing while output is off.
                if (ModeSettings.OutputPrefs.isOutputOn()) {
                    Context context2 = modeSettings.context;
                    Intent intent = new Intent(context2, OutputService.class);
                    // Marks the streams whose volume lock is released while the output mode changes
                    Boolean[] unlockedStreams = new Boolean[VolumeAdapter.activeStreamTypes.length];
                    int length = VolumeAdapter.activeStreamTypes.length;
                    for (int stream = 0; stream < length; stream++) {
                        // Every flag starts false, so only streams unlocked below are marked.
                        unlockedStreams[stream] = Boolean.FALSE;
                    }
                    SharedPreferences sharedPreferences = AppPrefs.sharedPreferences;
                    if (sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                        throw null;
                    } else if (sharedPreferences.getBoolean("volume_lock_on", false)) {
                        int length2 = VolumeAdapter.activeStreamTypes.length;
                        for (int stream = 0; stream < length2; stream++) {
                            SharedPreferences sharedPreferences2 = AppPrefs.sharedPreferences;
                            if (sharedPreferences2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                                throw null;
                            } else if (sharedPreferences2.getBoolean("volume_lock_" + stream, true)) {
                                SharedPreferences.Editor editor = AppPrefs.sharedPreferencesEditor;
                                if (editor == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                                    throw null;
                                }
                                editor.putBoolean("volume_lock_" + stream, false);
                                SharedPreferences.Editor editor2 = AppPrefs.sharedPreferencesEditor;
                                if (editor2 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                                    throw null;
                                }
                                // Each release is committed synchronously before the service is
                                // stopped.
                                editor2.commit();
                                unlockedStreams[stream] = Boolean.TRUE;
                            }
                        }
                    }
                    // The service is stopped first only on API 31 and later, while startService
                    // below runs on every level.
                    if (Build.VERSION.SDK_INT >= 31 && context2 != null) {
                        context2.stopService(intent);
                    }
                    SharedPreferences.Editor editor3 = AppPrefs.sharedPreferencesEditor;
                    if (editor3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                        throw null;
                    }
                    // commit writes synchronously, so the new mode is stored before the snackbar,
                    // applyOutput or the service restart run.
                    editor3.putInt("output_mode", this.position);
                    SharedPreferences.Editor editor4 = AppPrefs.sharedPreferencesEditor;
                    if (editor4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferencesEditor");
                        throw null;
                    }
                    editor4.commit();
                    // Choosing mode 1 while a wired headset is connected hands off to
                    // applyOutput and shows no snackbar. The non-short-circuit & still
                    // calls isWiredHeadsetOn for every mode.
                    if (!(this.position == 1 & MyApplication.AppServices.getAudioManager().isWiredHeadsetOn())) {
                        ConstraintLayout container = MainActivity.Companion.getInstance().getConstraintLayout();
                        // The text is the output_mode string followed by the label for this
                        // position.
                        String build = (context2 != null ? context2.getString(R.string.output_mode) : null)
                                + (context2 != null ? context2.getString(ModeSettings.labelIds[this.position].intValue()) : null);
                        BottomNavigationView navView = MainActivity.Companion.getInstance().getNavView();
                        Intrinsics.checkNotNullParameter(build, "text");
                        if (context2 != null) {
                            // -1 is Snackbar.LENGTH_SHORT, and anchoring to the navigation view
                            // keeps the snackbar above the bottom bar.
                            Snackbar snackbar = Snackbar.make(container, build, -1);
                            snackbar.setAnchorView(navView);
                            // The accent action color is set only in the light theme.
                            if (!MyApplication.AppServices.isDarkTheme(context2)) {
                                snackbar.setActionTextColor(AppColors.accent);
                            }
                            snackbar.show();
                        }
                    } else {
                        ModeSettings.OutputPrefs.applyOutput(context2);
                    }
                    if (context2 != null) {
                        // The service is started whether or not it was stopped above.
                        context2.startService(intent);
                    }
                    // This runs on the main thread 250 ms after the restart request, with the
                    // unlocked-stream flags, the new mode, the owner and the holder.
                    new Handler(Looper.getMainLooper()).postDelayed(new OutputLockRunnable(unlockedStreams, this.position, modeSettings, this.holder), 250);
                }
                return;
        }
    }
}
