/*
 * Lists each active volume stream with its icon, title and a lock checkbox, taken from the
 * parallel static arrays in VolumeAdapter. The checkbox shows the stored volume_lock_<position>
 * flag. For rows 0, 5 and 6, binding may instead clear those flags when the master lock and row 0
 * are on, Do Not Disturb is active and notification policy access is missing. Row clicks go to
 * VolumeLockClickListener, which toggles and saves the flag.
 */
package app.volume.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.MyApplication;

import kotlin.jvm.internal.Intrinsics;
import prefs.AppPrefs;

public final class VolumeLockAdapter extends RecyclerView.Adapter<VolumeLockAdapter.VolumeRowHolder> {
    public final Context context;
    /**
     * Last row view inflated; each onCreateViewHolder call overwrites it.
     */
    public View inflatedView;

    public static final class VolumeLockPrefs {
        public static boolean isVolumeLocked(int position) {
            if (AppPrefs.sharedPreferences != null) {
                // A row with no stored flag counts as locked.
                return AppPrefs.sharedPreferences.getBoolean("volume_lock_" + position, true);
            }
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
            throw null;
        }
    }

    public final class VolumeRowHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final ImageView icon;
        public final TextView label;
        public final ConstraintLayout rowLayout;

        public VolumeRowHolder(View view) {
            super(view);
            Intrinsics.checkNotNull(view);
            this.rowLayout = (ConstraintLayout) view.findViewById(2131296916);
            this.icon = (ImageView) view.findViewById(2131296542);
            this.label = (TextView) view.findViewById(2131296918);
            this.checkBox = (CheckBox) view.findViewById(2131296915);
        }
    }

    public VolumeLockAdapter(Context context) {
        this.context = context;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        // activeIconIds and activeTitleIds are indexed by the same position, so they must be at
        // least this long.
        return VolumeAdapter.activeStreamTypes.length;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final VolumeRowHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        View inflate = LayoutInflater.from(this.context).inflate(2131493026, recyclerView, false);
        this.inflatedView = inflate;
        return new VolumeRowHolder(inflate);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(VolumeRowHolder viewHolder, int position) {
        VolumeRowHolder volumeRowHolder = (VolumeRowHolder) viewHolder;
        volumeRowHolder.setIsRecyclable(false);
        ImageView imageView = volumeRowHolder.icon;
        if (imageView != null) {
            imageView.setImageResource(VolumeAdapter.activeIconIds[position]);
        }
        Context context = this.context;
        if (context != null) {
            PackageInfo packageInfo = MyApplication.packageInfo;
            int color = ContextCompat.getColor(context, MyApplication.AppServices.getThemeColorRes(context));
            if (imageView != null) {
                // SRC_ATOP tints the icon's opaque pixels with the theme colour from AppServices.
                imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
        TextView textView = volumeRowHolder.label;
        if (textView != null) {
            textView.setText(VolumeAdapter.activeTitleIds[position].intValue());
        }
        boolean isVolumeLocked = VolumeLockPrefs.isVolumeLocked(position);
        // Rows are picked by index, so this depends on the order of the VolumeAdapter arrays.
        boolean needsPolicyAccess = position == 0 || position == 5 || position == 6;
        if (needsPolicyAccess && Build.VERSION.SDK_INT >= 24) {
            if (AppPrefs.sharedPreferences != null) {
                // The first bind that passes this test clears volume_lock_0, so later binds skip
                // the block and show the stored flags. Rows 5 and 6 are cleared as well only when
                // show_all_volumes is on in AppPrefs.settings, a separate preferences object.
                if (AppPrefs.sharedPreferences.getBoolean("volume_lock_on", false) && VolumeLockPrefs.isVolumeLocked(0)) {
                    PackageInfo packageInfo2 = MyApplication.packageInfo;
                    // 1 is NotificationManager.INTERRUPTION_FILTER_ALL; any other value means Do
                    // Not Disturb is filtering interruptions.
                    if (MyApplication.AppServices.getNotificationManager().getCurrentInterruptionFilter() != 1) {
                        if (!MyApplication.AppServices.getNotificationManager().isNotificationPolicyAccessGranted()) {
                            // no notification policy access: these locks are switched off
                            isVolumeLocked = false;
                            // This writes through sharedPreferencesEditor, committing each
                            // batch.
                            AppPrefs.sharedPreferencesEditor.putBoolean("volume_lock_0", false);
                            AppPrefs.sharedPreferencesEditor.commit();
                            if (AppPrefs.settings != null) {
                                if (AppPrefs.settings.getBoolean("show_all_volumes", false)) {
                                    AppPrefs.sharedPreferencesEditor.putBoolean("volume_lock_5", false);
                                    AppPrefs.sharedPreferencesEditor.putBoolean("volume_lock_6", false);
                                    AppPrefs.sharedPreferencesEditor.commit();
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("settings");
                                throw null;
                            }
                        }
                    }
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                throw null;
            }
        }
        CheckBox checkBox = volumeRowHolder.checkBox;
        if (checkBox != null) {
            checkBox.setChecked(isVolumeLocked);
        }
        ConstraintLayout constraintLayout = volumeRowHolder.rowLayout;
        if (constraintLayout != null) {
            // Each bind gives the row a new click listener tied to this position and holder.
            constraintLayout.setOnClickListener(new VolumeLockClickListener(position, volumeRowHolder, this));
        }
    }
}
