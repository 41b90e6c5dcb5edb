/*
 * Handles a switch toggle by animating a RecyclerView in or out, saving the state under
 * "volume_lock_on", and starting or stopping AppService. Turning the switch on starts the service,
 * fades in the list and hides the ring-mode RadioGroup with a fade-out. Turning it off stops the
 * service only when the equalizer and effects 0 to 3 are all off, so other features that need the
 * service keep it running.
 */
package app.options;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.R;
import com.briviria.volumeman.services.AppService;
import com.briviria.volumeman.ui.options.OptionsFragment;

import app.volume.ui.EffectsAdapter;

import prefs.AppPrefs;

public final class VolumeLockListener implements CompoundButton.OnCheckedChangeListener {
    public final RecyclerView recyclerView;
    public final ViewGroup container;
    public final OptionsFragment fragment;
    public final RadioGroup ringModeGroup;

    public VolumeLockListener(RecyclerView recyclerView, ViewGroup container, OptionsFragment fragment, RadioGroup ringModeGroup) {
        this.recyclerView = recyclerView;

        this.container = container;
        this.fragment = fragment;
        this.ringModeGroup = ringModeGroup;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        RecyclerView rvLock = recyclerView;
        final RadioGroup ringModeGroup = this.ringModeGroup;
        // This must run before the visibility change so that the container animates the layout
        // shift it causes.
        TransitionManager.beginDelayedTransition(container);
        rvLock.setVisibility(isChecked ? View.VISIBLE : View.GONE);

        AppPrefs.sharedPreferencesEditor.putBoolean("volume_lock_on", isChecked);
        // commit writes synchronously, so the new flag is stored before the service is started or
        // stopped below.
        AppPrefs.sharedPreferencesEditor.commit();
        Intent it = new Intent(fragment.getContext(), AppService.class);
        if (isChecked) {
            Context fragmentContext = fragment.getContext();
            // getContext returns null once the fragment is detached, and in that case no service
            // call is made.
            if (fragmentContext != null) {
                fragmentContext.startService(it);
            }
            Animation animation = MyApplication.AppServices.loadAnimation(fragment.getContext(), R.anim.fade_in_down);
            // The animation is applied to the list's children as they are laid out.
            rvLock.setLayoutAnimation(new LayoutAnimationController(animation));

            // The check keeps the fade-out from replaying when the group is already hidden.
            if (ringModeGroup.getVisibility() != View.GONE) {
                ringModeGroup.startAnimation(MyApplication.AppServices.loadAnimation(fragment.getContext(), R.anim.fade_out));
                ringModeGroup.setVisibility(View.GONE);
            }

        } else {
            SharedPreferences sharedPreferences = AppPrefs.sharedPreferences;
            // The equalizer's live enabled state is used only as the default when "equalizer_on"
            // has no saved value. A null equalizer counts as off.
            AudioEffect equalizer = MyApplication.equalizer;
            // The service stays running while any effect is still on
            final boolean anyEffectOn = sharedPreferences.getBoolean("equalizer_on", equalizer != null && equalizer.getEnabled())
                    | EffectsAdapter.EffectUtils.isEffectOn(0) | EffectsAdapter.EffectUtils.isEffectOn(1)
                    | EffectsAdapter.EffectUtils.isEffectOn(2) | EffectsAdapter.EffectUtils.isEffectOn(3);
            if (!anyEffectOn) {
                Context fragmentContext = fragment.getContext();
                if (fragmentContext != null) {
                    fragmentContext.stopService(it);
                }
            }
            rvLock.startAnimation(MyApplication.AppServices.loadAnimation(fragment.getContext(), R.anim.fade_out));
        }
    }
}
