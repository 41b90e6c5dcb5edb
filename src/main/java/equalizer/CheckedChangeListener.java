package equalizer;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.R;
import com.briviria.volumeman.activities.MainActivity;
import com.briviria.volumeman.services.AppService;
import com.briviria.volumeman.ui.equalizer.EqualizerFragment;

import prefs.AppPrefs;

/**
 * The equalizer switch: stores the state, enables the band bars and the preset button, and starts
 * or stops AppService.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final EqualizerFragment fragment;
    public final RecyclerView bandsRecyclerView;

    public CheckedChangeListener(EqualizerFragment fragment, RecyclerView bandsRecyclerView) {
        this.fragment = fragment;
        this.bandsRecyclerView = bandsRecyclerView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPrefs.sharedPreferencesEditor.putBoolean("equalizer_on", isChecked);
        // commit writes synchronously, so the service reads the new state when it starts.
        AppPrefs.sharedPreferencesEditor.commit();
        // Only children currently attached are reached; rows bound later are not changed here.
        if (bandsRecyclerView != null) {
            for (int i = 0; i < bandsRecyclerView.getChildCount(); i++) {
                View seekBar = bandsRecyclerView.getChildAt(i).findViewById(R.id.seekbar);
                if (seekBar != null) {
                    seekBar.setEnabled(isChecked);
                }
            }
        }
        // Half alpha marks the preset button as disabled, together with setEnabled.
        fragment.btnEqPreset.setAlpha(isChecked ? 1f : 0.5f);
        fragment.btnEqPreset.setEnabled(isChecked);
        Context context = fragment.getContext();
        // getContext is null while the fragment is detached; the stored state and views are
        // already updated, but no service is started or stopped.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AppService.class);
        if (isChecked) {
            // The extra tells the service to apply the equalizer.
            intent.putExtra("mode_eq", true);
            context.startService(intent);
        } else if (!MainActivity.Companion.isServiceNeeded()) {
            // The service keeps running while an effect or the volume lock still needs it.
            context.stopService(intent);
        }
    }
}
