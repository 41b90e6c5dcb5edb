/*
 * Handles two switches, chosen by kind. With kind 0 it drives the pro equalizer: the preset
 * button's alpha and enabled state and each attached band seek bar follow the switch, and
 * "eq_pro_on" is stored. Turning it on starts EqProService; turning it off flattens every post-EQ
 * band, pushes the result to the static DynamicsProcessing and stops the service once no effect is
 * on. Any other kind toggles the output source feature: it updates the output rows, releases
 * stored per-stream volume locks, stores "output_source_on", starts or stops OutputService and
 * shows or hides the output list. A delayed OutputLockRunnable then receives the record of
 * released locks.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.media.audiofx.DynamicsProcessing;
import android.os.Handler;
import android.os.Looper;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.R;
import com.briviria.volumeman.activities.EqProActivity;
import com.briviria.volumeman.activities.MainActivity;
import com.briviria.volumeman.services.EqProService;
import com.briviria.volumeman.services.OutputService;
import com.briviria.volumeman.ui.options.OptionsFragment;

import audio.DynamicsHelper;
import prefs.AppPrefs;
import theme.AppColors;
import app.volume.ui.ModeSettings;
import app.volume.ui.OutputLockRunnable;
import app.volume.ui.VolumeAdapter;

public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 handles the equalizer switch and any other value the output source switch; target and
     * group are cast to match.
     */
    public final int kind;

    public final Object target;

    public final ViewGroup group;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int kind = this.kind;
        ViewGroup viewGroup = this.group;
        Object object = this.target;
        // Serves as the band loop counter in the equalizer branch and as the visibility value 0 in
        // the output branch.
        int index = 0;
        switch (kind) {
            default: {
                OptionsFragment optionsFragment = (OptionsFragment) object;
                int childCount = OptionsFragment.OutputListHolder.getOutputList().getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = OptionsFragment.OutputListHolder.getOutputList().getChildAt(i).findViewById(R.id.output_item);
                    ConstraintLayout constraintLayout = (ConstraintLayout) view;
                    ImageView imageView = (ImageView) OptionsFragment.OutputListHolder.getOutputList().getChildAt(i).findViewById(R.id.ic_output);
                    TextView textView = (TextView) OptionsFragment.OutputListHolder.getOutputList().getChildAt(i).findViewById(R.id.output_name);
                    int lastIndex = OptionsFragment.OutputListHolder.getOutputList().getChildCount() - 1;
                    View child = OptionsFragment.OutputListHolder.getOutputList().getChildAt(i);
                    // The last row holds a switch, the other rows hold radio buttons
                    if (i == lastIndex) {
                        SwitchCompat switchCompat = (SwitchCompat) child.findViewById(R.id.output_switch);
                        // The switch is reset to the stored ear mode each time the output feature
                        // is toggled.
                        switchCompat.setChecked(ModeSettings.OutputPrefs.isEarModeOn());
                    } else {
                        RadioButton radioButton = (RadioButton) child.findViewById(R.id.output_radio_btn);
                    }
                    // Rows accept focus and clicks only while the output source is on.
                    constraintLayout.setFocusable(isChecked);
                    constraintLayout.setClickable(isChecked);
                }
                int length = VolumeAdapter.activeStreamTypes.length;
                // Records, per stream index, whether this call released that stream's lock; every
                // entry starts FALSE, and the length matches activeStreamTypes.
                Boolean[] unlocked = new Boolean[length];
                for (int i = 0; i < length; i++) {
                    unlocked[i] = Boolean.FALSE;
                }
                if (AppPrefs.sharedPreferences.getBoolean("volume_lock_on", false)) {
                    int streamCount = VolumeAdapter.activeStreamTypes.length;
                    for (int i = 0; i < streamCount; i++) {
                        // A missing "volume_lock_i" key counts as locked by default, so it is also
                        // cleared and marked; with three streams where only stream 1 is stored as
                        // false, streams 0 and 2 are released and unlocked becomes {TRUE, FALSE,
                        // TRUE}.
                        if (AppPrefs.sharedPreferences.getBoolean("volume_lock_" + i, true)) {
                            AppPrefs.sharedPreferencesEditor.putBoolean("volume_lock_" + i, false);
                            AppPrefs.sharedPreferencesEditor.commit();
                            unlocked[i] = Boolean.TRUE;
                        }
                    }
                }
                // Stored after the locks are released and before the service is started or
                // stopped.
                AppPrefs.sharedPreferencesEditor.putBoolean("output_source_on", isChecked);
                AppPrefs.sharedPreferencesEditor.commit();
                Intent intent = new Intent(optionsFragment.getContext(), OutputService.class);
                Context context = optionsFragment.getContext();
                // Starting or stopping the service needs a context; without one the service is
                // left as it was, while the preference is still written.
                if (isChecked) {
                    if (context != null) {
                        context.startService(intent);
                    }
                    Context snackbarContext = optionsFragment.getContext();
                    ConstraintLayout container = MainActivity.Companion.getInstance().getConstraintLayout();
                    BottomNavigationView navView = MainActivity.Companion.getInstance().getNavView();
                    if (snackbarContext != null) {
                        Snackbar snackbar = Snackbar.make(container, 2131886363, -1);
                        snackbar.setAnchorView(navView);
                        if (!MyApplication.AppServices.isDarkTheme(snackbarContext)) {
                            snackbar.setActionTextColor(AppColors.accent);
                        }
                        snackbar.show();
                    }
                    Animation animation = MyApplication.AppServices.loadAnimation(optionsFragment.getContext(), R.anim.fade_in_down);
                    // Showing sets a layout animation so the rows animate in as the list lays out;
                    // hiding plays a fade-out on the list as a whole.
                    OptionsFragment.OutputListHolder.getOutputList().setLayoutAnimation(new LayoutAnimationController(animation));
                } else {
                    if (context != null) {
                        context.stopService(intent);
                    }
                    Animation animation = MyApplication.AppServices.loadAnimation(optionsFragment.getContext(), R.anim.fade_out);
                    OptionsFragment.OutputListHolder.getOutputList().startAnimation(animation);
                }
                // index is still 0 here, so the list gets visibility 0 when on and 8 when off.
                OptionsFragment.OutputListHolder.getOutputList().setVisibility(isChecked ? index : 8);
                TransitionManager.beginDelayedTransition(viewGroup);
                // After 250 ms on the main thread, OutputLockRunnable receives the unlocked array
                // together with -1 and two nulls.
                new Handler(Looper.getMainLooper()).postDelayed(new OutputLockRunnable(unlocked, -1, null, null), 250L);
                return;
            }
            case 0: {
                EqProActivity eqProActivity = (EqProActivity) object;
                RecyclerView rvEq = (RecyclerView) viewGroup;
                // Full opacity when on, half opacity when off.
                float alpha = isChecked ? 1.0f : 0.5f;
                eqProActivity.getBtnEqPreset().setAlpha(alpha);
                eqProActivity.getBtnEqPreset().setEnabled(isChecked);
                // RecyclerView.getChildCount counts only attached rows, so seek bars of rows that
                // are not laid out are not changed here.
                int childCount = rvEq.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = rvEq.getChildAt(i).findViewById(R.id.seek_bar_equalizer);
                    ((SeekBar) view).setEnabled(isChecked);
                }
                AppPrefs.sharedPreferencesEditor.putBoolean("eq_pro_on", isChecked);
                AppPrefs.sharedPreferencesEditor.commit();
                Intent intent = new Intent(eqProActivity, EqProService.class);
                if (!isChecked) {
                    // Flattens bands 0 to bandCount - 1 of the static postEq; with bandCount 10,
                    // bands 0 through 9 are reset.
                    while (index < EqProActivity.bandCount) {
                        DynamicsHelper.resetBandGain(EqProActivity.postEq.getBand(index));
                        ++index;
                    }
                    DynamicsProcessing.Eq postEq = EqProActivity.postEq;
                    // A failure to apply is printed and ignored, so updateEq and the service check
                    // still run.
                    try {
                        DynamicsProcessing dynamicsProcessing = EqProActivity.dynamicsProcessing;
                        if (dynamicsProcessing != null) {
                            dynamicsProcessing.setPostEqAllChannelsTo(postEq);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    DynamicsHelper.updateEq(postEq);
                    // The service is stopped only when EqProPrefs.isAnyEffectOn reports that no
                    // effect is on.
                    if (!EqProActivity.EqProPrefs.isAnyEffectOn()) {
                        eqProActivity.stopService(intent);
                    }
                    return;
                }
                // Turning on only starts the service; the band gains are not touched here.
                eqProActivity.startService(intent);
                return;
            }
        }
    }

    public SwitchCheckListener(Object target, ViewGroup group, int kind) {
        this.kind = kind;
        this.target = target;
        this.group = group;
    }
}
