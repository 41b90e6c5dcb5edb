/*
 * Runs one of five click actions chosen by kind, with data and extra as untyped arguments cast for
 * that kind. Kinds 0 and 1 step a number typed in a text field up by 0.1 and clamp it: kind 0 is a
 * bass boost percentage and kind 1 a loudness level in decibels. Kind 2 abandons audio focus, kind
 * 3 opens the night-mode popup menu, and any other kind toggles ear mode for the output service.
 * The constructor's arguments must match the kind, or the click throws a ClassCastException.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.R;
import com.briviria.volumeman.activities.EqProActivity;
import com.briviria.volumeman.activities.LabActivity;
import com.briviria.volumeman.activities.MainActivity;
import com.briviria.volumeman.activities.ThemeActivity;
import com.briviria.volumeman.services.OutputService;

import app.volume.ui.ModeSettings;
import prefs.AppPrefs;
import theme.AppColors;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class MultiClickListener implements View.OnClickListener {
    /**
     * kind selects the branch, and every value above 3 goes to the ear-mode branch.
     */
    public final int kind;
    public final Object data;
    public final Object extra;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                AppCompatEditText appCompatEditText = (AppCompatEditText) data;
                SeekBar bassBoostSeekbar = (SeekBar) extra;
                try {
                    // An empty field goes on to the empty-text branch below; non-numeric text
                    // throws and is caught below.
                    CharSequence typed = appCompatEditText.getText();
                    // A typed value above 100 is set to 100.0 without stepping.
                    if (typed != null && typed.length() != 0 && Float.parseFloat(String.valueOf(typed)) > 100.0f) {
                        appCompatEditText.setText("100.0");
                        return;
                    }
                    CharSequence text = appCompatEditText.getText();
                    String valueText = "0.0";
                    if (text == null || text.length() == 0) {
                        // With an empty field, the start value is the seek bar position as a
                        // percentage with one decimal. For example, progress 250 of max 1000 gives
                        // "25.0", which the step turns into 25.1.
                        valueText = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(Float.valueOf((float) bassBoostSeekbar.getProgress() / bassBoostSeekbar.getMax() * 100));
                    } else {
                        valueText = String.valueOf(appCompatEditText.getText());
                    }

                    // The float becomes a decimal string before BigDecimal, so the sum keeps exact
                    // decimal places (42.5 becomes 42.6) with no binary rounding in the text.
                    BigDecimal add = new BigDecimal(String.valueOf(Float.parseFloat(valueText))).add(new BigDecimal("0.1"));

                    // The clamp keeps the result within 0 to 100. A typed -3 steps to -2.9, which
                    // is below zero, so the field becomes 0.0.
                    if (add.floatValue() > 100.0f) {
                        appCompatEditText.setText("100.0");
                    } else if (add.floatValue() < 0.0f) {
                        appCompatEditText.setText("0.0");
                    } else {
                        appCompatEditText.setText(String.valueOf(add));
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            case 1: {
                final AppCompatEditText dataAEP = (AppCompatEditText) data;
                final EqProActivity activityEP = (EqProActivity) extra;
                float decibels;
                try {
                    // With empty text the stored loudness level is the start value.
                    CharSequence typed = dataAEP.getText();
                    decibels = typed != null && typed.length() != 0 ? Float.parseFloat(String.valueOf(typed)) : EqProActivity.EqProPrefs.getLoudnessLevel();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // A value above the activity's loudness maximum is set to the maximum without
                // stepping. Otherwise it goes up by 0.1 through BigDecimal, as in kind 0, and is
                // clamped to loudnessMinValue through loudnessMaxValue.
                float loudnessMaxValue = activityEP.loudnessMaxValue;
                try {
                    if (decibels > loudnessMaxValue) {
                        dataAEP.setText(String.valueOf(loudnessMaxValue));
                        return;
                    }
                    BigDecimal add = new BigDecimal(String.valueOf(decibels)).add(new BigDecimal("0.1"));

                    if (add.floatValue() > loudnessMaxValue) {
                        dataAEP.setText(String.valueOf(loudnessMaxValue));
                    } else if (add.floatValue() < activityEP.loudnessMinValue) {
                        dataAEP.setText(String.valueOf(activityEP.loudnessMinValue));
                    } else {
                        dataAEP.setText(String.valueOf(add));
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            case 2: {
                final AudioManager.OnAudioFocusChangeListener afChangeListener = (AudioManager.OnAudioFocusChangeListener) data;
                final LabActivity labActivity = (LabActivity) extra;
                // abandonAudioFocus returns 1 (AUDIOFOCUS_REQUEST_GRANTED) on success, and only
                // then does a short toast confirm it. The listener has to be the same object that
                // requested focus.
                if (MyApplication.AppServices.getAudioManager()
                        .abandonAudioFocus(afChangeListener) == 1) {
                    Toast.makeText(labActivity, R.string.success, Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            }
            case 3: {
                final ThemeActivity themeActivity = (ThemeActivity) data;
                final MaterialButton btnNightMode = (MaterialButton) extra;
                PopupMenu popupMenu = new PopupMenu(themeActivity, btnNightMode);
                popupMenu.getMenuInflater().inflate(R.menu.night_popup_menu, popupMenu.getMenu());
                // The choice is handled by MenuItemListener kind 1, which sets the night mode and
                // saves the chosen item.
                popupMenu.setOnMenuItemClickListener(new MenuItemListener(themeActivity, btnNightMode, 1));
                popupMenu.show();
                return;
            }
            default: {
                ModeSettings modeSettings = (ModeSettings) data;
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) extra;
                // Ear mode changes only while output is on; otherwise the click does nothing.
                if (!ModeSettings.OutputPrefs.isOutputOn()) {
                    return;
                }
                Context context = modeSettings.context;
                Intent intent = new Intent(context, OutputService.class);
                // On Lollipop (Android 5.0) and later, the saved ear-mode flag is flipped, the
                // row's switch shows it, and OutputService is started. Older versions only show a
                // snackbar saying 5.0 is required.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SharedPreferences.Editor editor = AppPrefs.sharedPreferencesEditor;
                    // The flag is written and committed first, so the switch is then set from the
                    // value read back after the commit.
                    editor.putBoolean("ear_mode_on", !ModeSettings.OutputPrefs.isEarModeOn());
                    AppPrefs.sharedPreferencesEditor.commit();
                    // holder must be a ModeSettings.ViewHolder, and a row without a switch skips
                    // the update.
                    SwitchCompat switchCompat = ((ModeSettings.ViewHolder) holder).modeSwitch;
                    if (switchCompat != null) {
                        switchCompat.setChecked(ModeSettings.OutputPrefs.isEarModeOn());
                    }
                    if (context == null) {
                        return;
                    }
                    // The intent names OutputService and carries no extras.
                    context.startService(intent);
                    return;
                }
                // The snackbar goes into the layout of the MainActivity instance from
                // MainActivity.Companion and is anchored to its navigation view.
                ConstraintLayout container = MainActivity.Companion.getInstance().getConstraintLayout();
                String string = null;
                if (context != null) {
                    string = context.getString(R.string.global_earmode_summary);
                }
                String message = string + " (Required: 5.0+)";
                BottomNavigationView navView = MainActivity.Companion.getInstance().getNavView();
                if (context == null) {
                    return;
                }
                // Duration -1 is Snackbar.LENGTH_SHORT. The accent action colour is set only when
                // the theme is not dark.
                Snackbar snackbar = Snackbar.make(container, message, -1);
                snackbar.setAnchorView(navView);
                if (!MyApplication.AppServices.isDarkTheme(context)) {
                    snackbar.setActionTextColor(AppColors.accent);
                }
                snackbar.show();
                return;
            }
        }
    }

    public MultiClickListener(int kind, Object data, Object extra) {
        this.kind = kind;
        this.data = data;
        this.extra = extra;
    }

}
