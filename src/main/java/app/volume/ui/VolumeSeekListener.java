/*
 * Reacts to seek bar moves on a volume row. User moves on an unlocked row are sent to the
 * AudioManager, and afterwards the bar and value text are reset to the stream's actual level. When
 * the level read back differs from the bar, a snackbar over MainActivity's layout reports the
 * level. A SecurityException from the volume call, on API 24 and later without notification policy
 * access, opens an explanation dialog that is built once and cached on the adapter.
 */
package app.volume.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.briviria.volumeman.MyApplication;
import com.briviria.volumeman.activities.MainActivity;

import app.ui.listeners.DialogChoiceListener;
import prefs.AppPrefs;
import theme.AppColors;

public final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Row position, used to index the adapter's static active arrays each time a callback runs.
     */
    public final int index;
    public final VolumeAdapter adapter;
    public final VolumeAdapter.VolumeViewHolder holder;
    /**
     * The stream maximum captured at bind time, used for the percentage text.
     */
    public final int maxVolume;

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SharedPreferences sharedPreferences = AppPrefs.sharedPreferences;
        // A row can be changed when the global lock is off or its own lock key is false. The key
        // defaults to true, so with the lock on, every row stays locked until its key is cleared.
        boolean streamUnlocked = !sharedPreferences.getBoolean("volume_lock_on", false)
                | !AppPrefs.sharedPreferences.getBoolean("volume_lock_" + this.index, true);
        // Programmatic progress changes, including the reset at the end of this method, never
        // change the volume.
        if (streamUnlocked && fromUser) {
            try {
                MyApplication.AppServices.getAudioManager().setStreamVolume(VolumeAdapter.activeStreamTypes[this.index], progress, 8);
                int vol = MyApplication.AppServices.getAudioManager().getStreamVolume(VolumeAdapter.activeStreamTypes[this.index]);
                // The snackbar appears only when the level read back does not match the bar, for
                // example when the bar asked for 12 and the stream stayed at 10.
                if (!(seekBar != null && vol == seekBar.getProgress())) {
                    Object tc;
                    if (seekBar != null) {
                        int level = seekBar.getProgress();
                        SharedPreferences settings = AppPrefs.settings;
                        // Percentage mode shows, for example, 46% for 7 of 15; the other mode
                        // shows the bare progress number.
                        if (settings.getBoolean("percentage_mode", true)) {
                            tc = VolumeAdapter.formatVolume(level, this.maxVolume);
                        } else {
                            tc = seekBar.getProgress();
                        }
                    } else {
                        tc = null;
                    }

                    Context context = this.adapter.context;
                    ConstraintLayout containerIn = MainActivity.Companion.getInstance().getConstraintLayout();
                    String stream = (context != null ? context.getString(VolumeAdapter.activeTitleIds[this.index].intValue()) : null)
                            + (context != null ? context.getString(2131886357) : null) + " " + tc;
                    BottomNavigationView navView = MainActivity.Companion.getInstance().getNavView();
                    if (context != null) {
                        Snackbar bar = Snackbar.make(containerIn, stream, -1);
                        // Anchoring to the navigation view keeps the snackbar above it.
                        bar.setAnchorView(navView);
                        if (!MyApplication.AppServices.isDarkTheme(context)) {
                            bar.setActionTextColor(AppColors.accent);
                        }

                        bar.show();
                    }
                }
            } catch (SecurityException e) {
                // A refused volume change asks for notification policy access.
                if (Build.VERSION.SDK_INT >= 24 && !MyApplication.AppServices.getNotificationManager().isNotificationPolicyAccessGranted()) {
                    // The dialog is built once and kept on the adapter, so later refusals on any
                    // row reuse it.
                    if (this.adapter.dialog == null) {
                        AlertDialog created = null;
                        Context context = this.adapter.context;
                        if (context != null) {
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                            builder.setTitle(2131886378);
                            String message = context.getString(2131886216) + context.getString(2131886217);
                            builder.setMessage(message);
                            builder.setPositiveButton(2131886262, new DialogChoiceListener(context, 1));
                            created = builder.create();
                        }

                        this.adapter.dialog = created;
                    }

                    Dialog dialog = this.adapter.dialog;
                    // A dialog already on screen is not shown again, so repeated drag events do
                    // not stack it.
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }

                    AlertDialog alertDialog = this.adapter.dialog;
                    if (alertDialog != null) {
                        // The title is resized after show(), once the dialog's views have been
                        // built.
                        TextView titleView = (TextView) alertDialog.findViewById(2131296332);
                        if (titleView != null) {
                            titleView.setTextSize(2, 20.0F);
                        }
                    }

                    Dialog shownDialog = this.adapter.dialog;
                    if (shownDialog != null) {
                        shownDialog.setCanceledOnTouchOutside(false);
                    }
                }
            }
        }

        if (seekBar != null) {
            // The bar always snaps to the stream's real level. If the value differs, this
            // setProgress re-enters onProgressChanged with fromUser false, which only resyncs the
            // bar and text.
            seekBar.setProgress(MyApplication.AppServices.getAudioManager().getStreamVolume(VolumeAdapter.activeStreamTypes[this.index].intValue()));
        }

        TextView valueView = this.holder.valueView;
        if (valueView != null) {
            int vol = MyApplication.AppServices.getAudioManager().getStreamVolume(VolumeAdapter.activeStreamTypes[this.index]);
            // The value text is rebuilt from the live level, not from the dragged progress.
            valueView.setText(VolumeAdapter.formatVolume(vol, this.maxVolume));
        }
    }

    public VolumeSeekListener(int index, VolumeAdapter adapter, VolumeAdapter.VolumeViewHolder holder, int maxVolume) {
        this.index = index;
        this.adapter = adapter;
        this.holder = holder;
        this.maxVolume = maxVolume;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
