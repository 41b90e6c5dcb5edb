/*
 * Handles two unrelated clicks, chosen by kind, and casts its loosely typed fields to the types
 * that kind needs. With kind 0 it shows a single-choice dialog of EQ preset names, preselects the
 * stored preset index and hands the selection to PresetSelectListener together with the equalizer
 * list. Any other kind toggles a ringer mode radio group in the options screen. Showing the group
 * animates its three buttons in, checks the one matching the current ringer mode and attaches
 * RingerModeListener; hiding it fades it out and detaches that listener. When volume lock is on, a
 * snackbar appears instead and the group is set to 8.
 */
package app.ui.listeners;

import android.content.Context;
import android.transition.TransitionManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.R;
import com.briviria.volumeman.activities.EqProActivity;
import com.briviria.volumeman.activities.MainActivity;
import com.briviria.volumeman.ui.options.OptionsFragment;

import app.options.RingerModeListener;
import prefs.AppPrefs;
import theme.AppColors;

public final class PresetRingClickListener implements View.OnClickListener {
    /**
     * 0 picks the preset dialog and any other value picks the ringer group toggle; the casts in
     * onClick follow this value, so objects of other types for the chosen kind throw
     * ClassCastException.
     */
    public final int kind;

    public final KeyEvent.Callback callback;

    public final Object owner;

    public final ViewGroup container;

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        ViewGroup container = this.container;
        Object owner = this.owner;
        KeyEvent.Callback callback = this.callback;
        // Visibility applied at the end of the default branch: it stays 0 unless one of the paths
        // below sets it to 8.
        int visibility = 0;
        switch (kind) {
            case 0: {
                EqProActivity eqProActivity = (EqProActivity) callback;
                String[] presets = (String[]) owner;
                RecyclerView rvEq = (RecyclerView) container;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(eqProActivity);
                builder.setTitle(2131886377);
                builder.setNegativeButton(2131886132, null);
                // Preselects the saved "pro_preset_index", or 0 when nothing is stored.
                builder.setSingleChoiceItems(presets, AppPrefs.sharedPreferences.getInt("pro_preset_index", 0), new PresetSelectListener(eqProActivity, presets, rvEq));
                AlertDialog dialog = builder.show();
                // The title view may be absent, so its size is changed only when it is found.
                TextView title = (TextView) dialog.findViewById(2131296332);
                if (title != null) {
                    title.setTextSize(2, 20.0f);
                }
                dialog.setCanceledOnTouchOutside(false);
                return;
            }
            default: {
                RadioGroup ringModeGroup = (RadioGroup) callback;
                OptionsFragment optionsFragment = (OptionsFragment) owner;
                // The group is shown only from visibility 8; from any other value, the else branch
                // hides it.
                if (ringModeGroup.getVisibility() == 8) {
                    if (!AppPrefs.sharedPreferences.getBoolean("volume_lock_on", false)) {
                        // Three separate Animation objects are needed because setStartOffset
                        // changes the instance; one shared animation would give every button the
                        // same offset.
                        Animation[] animations = new Animation[3];
                        animations[0] = MyApplication.AppServices.loadAnimation(optionsFragment.getContext(), R.anim.fade_in_down);
                        animations[1] = MyApplication.AppServices.loadAnimation(optionsFragment.getContext(), R.anim.fade_in_down);
                        animations[2] = MyApplication.AppServices.loadAnimation(optionsFragment.getContext(), R.anim.fade_in_down);
                        // Staggered entry of the three ringer mode buttons
                        for (int i = 0; i < 3; i++) {
                            // The offsets come out as 0, 125 and 250 ms for the first, second and
                            // third button.
                            animations[i].setStartOffset(i * 125);
                            View child = ringModeGroup.getChildAt(i);
                            // With fewer than three children this throws, reporting the index and
                            // the actual child count.
                            if (child == null) {
                                throw new IndexOutOfBoundsException("Index: " + i + ", Size: " + ringModeGroup.getChildCount());
                            }
                            child.startAnimation(animations[i]);
                        }
                        // Checks the first button whose modeOrder entry equals the current ringer
                        // mode; if none matches, nothing is checked.
                        for (int i = 0; i < 3; i++) {
                            if (MyApplication.AppServices.getAudioManager().getRingerMode() == OptionsFragment.modeOrder[i].intValue()) {
                                ringModeGroup.check(ringModeGroup.getChildAt(i).getId());
                                break;
                            }
                        }
                        // The listener is attached after the programmatic check, so the new
                        // RingerModeListener does not receive that check.
                        ringModeGroup.setOnCheckedChangeListener(new RingerModeListener(optionsFragment));
                    } else {
                        Context context = optionsFragment.getContext();
                        ConstraintLayout layout = MainActivity.Companion.getInstance().getConstraintLayout();
                        BottomNavigationView navView = MainActivity.Companion.getInstance().getNavView();
                        if (context != null) {
                            // The snackbar is anchored to the bottom navigation and is shown only
                            // while the fragment still has a context.
                            Snackbar snackbar = Snackbar.make(layout, 2131886367, -1);
                            snackbar.setAnchorView(navView);
                            // The accent colour is applied to the action text only when the theme
                            // is not dark.
                            if (!MyApplication.AppServices.isDarkTheme(context)) {
                                snackbar.setActionTextColor(AppColors.accent);
                            }
                            snackbar.show();
                        }
                        visibility = 8;
                    }
                } else {
                    ringModeGroup.startAnimation(MyApplication.AppServices.loadAnimation(optionsFragment.getContext(), R.anim.fade_out));
                    // Clearing the listener lets the show path check a button before a new
                    // listener is attached.
                    ringModeGroup.setOnCheckedChangeListener(null);
                    visibility = 8;
                }
                ringModeGroup.setVisibility(visibility);
                TransitionManager.beginDelayedTransition(container);
                return;
            }
        }
    }

    public PresetRingClickListener(KeyEvent.Callback callback, Object owner, ViewGroup container, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.owner = owner;
        this.container = container;
    }
}
