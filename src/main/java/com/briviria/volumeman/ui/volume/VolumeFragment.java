/*
 * Builds the volume screen. On Android 7.0 (API 24) and later, before the list is built, the first
 * volume lock entry is switched off in preferences when the lock feature is on, Do Not Disturb is
 * filtering interruptions and notification policy access is not granted. The list is then laid out
 * as a single column in portrait and as two columns otherwise, animated in with a fade, and filled
 * by VolumeAdapter. The RecyclerView is kept in a static field that is replaced on each view
 * creation.
 */
package com.briviria.volumeman.ui.volume;

import android.app.NotificationManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.R;

import app.volume.ui.VolumeAdapter;

import volume.VolumeViewModel;

import prefs.AppPrefs;

public final class VolumeFragment extends Fragment {
    /**
     * Reassigned on every onCreateView, so it refers to the most recently inflated list.
     */
    public static RecyclerView volumeList;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        VolumeViewModel viewModel = new ViewModelProvider(this).get(VolumeViewModel.class);

        View root = inflater.inflate(
                R.layout.fragment_volume,
                container,
                false);

        ConstraintLayout constraintLayout = root.findViewById(R.id.fragment_volume_constraint_layout);

        // Only for 24+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // If volume lock is on, together with the lock of the first entry
            if (AppPrefs.sharedPreferences.getBoolean("volume_lock_on", false)
                    && AppPrefs.sharedPreferences.getBoolean("volume_lock_0", true))
            {
                // If Do Not Disturb is active and policy access isn't granted, turn that lock off
                if (
                        MyApplication.AppServices.getNotificationManager().getCurrentInterruptionFilter() !=
                        NotificationManager.INTERRUPTION_FILTER_ALL
                                &&
                        !MyApplication.AppServices.getNotificationManager().isNotificationPolicyAccessGranted()
                )
                {
                    // The lock on entry 0 defaults to true when its key is absent, so this writes
                    // an explicit false. Any filter other than INTERRUPTION_FILTER_ALL counts as
                    // Do Not Disturb being active.
                    AppPrefs.sharedPreferencesEditor.putBoolean(
                            "volume_lock_0",
                            false
                    );
                    // commit() writes synchronously, so the change is stored before the adapter is
                    // created below; its boolean result is ignored.
                    AppPrefs.sharedPreferencesEditor.commit();
                }
            }
        }

        // Volume list
        volumeList = root.findViewById(R.id.volume_list);
        // A LayoutAnimationController set below replays the fade_in_left animation on each child
        // when the list is first laid out.
        RecyclerView.LayoutManager layoutManager;

        // Use list on portrait, else use grid
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            layoutManager = new LinearLayoutManager(getContext());
        }
        else
        {
            // Any orientation other than portrait, including landscape, uses two columns.
            layoutManager = new GridLayoutManager(
                    getContext(),
                    2);
        }

        // Initializing layout manager
        volumeList.setLayoutManager(layoutManager);

        // Animations
        volumeList.setLayoutAnimation(new LayoutAnimationController(
                MyApplication.AppServices.loadAnimation(
                        getContext(),
                        R.anim.fade_in_left)));

        // Init adapter
        VolumeAdapter volumeAdapter = new VolumeAdapter(getContext());

        // Apply adapter
        volumeList.setAdapter(volumeAdapter);

        return root;
    }
}
