package app.volume.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.MyApplication;

import checks.ArgChecks;
import prefs.AppPrefs;
import theme.ColorUtils;

/**
 * List of volume streams, each row with an icon, a title and a lock check box stored per position.
 */
public final class VolumeLockAdapter extends RecyclerView.e_2<VolumeLockAdapter.VolumeRowHolder> {
    public final Context context;
    public View inflatedView;

    public static final class VolumeLockPrefs {
        /**
         * Locks default to on when no preference is stored for a position.
         */
        public static boolean isVolumeLocked(int position) {
            if (AppPrefs.sharedPreferences != null) {
                return AppPrefs.sharedPreferences.getBoolean("volume_lock_" + position, true);
            }
            ArgChecks.throwUninitialized("sharedPreferences");
            throw null;
        }
    }

    public final class VolumeRowHolder extends RecyclerView.a0_2 {
        public final CheckBox checkBox;
        public final ImageView icon;
        public final TextView label;
        public final ConstraintLayout rowLayout;

        public VolumeRowHolder(View view) {
            super(view);
            ArgChecks.checkNotNull(view);
            this.rowLayout = (ConstraintLayout) view.findViewById(2131296916);
            this.icon = (ImageView) view.findViewById(2131296542);
            this.label = (TextView) view.findViewById(2131296918);
            this.checkBox = (CheckBox) view.findViewById(2131296915);
        }
    }

    public VolumeLockAdapter(Context context) {
        this.context = context;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public final int a() {
        Integer[] iconIds = VolumeStreams.allIconIds;
        // The row count comes from the active stream types, so the icon and title arrays must be
        // at least that long.
        return VolumeStreams.activeStreamTypes.length;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public final RecyclerView.a0_2 e(RecyclerView recyclerView, int viewType) {
        ArgChecks.checkNotNullParameter(recyclerView, "parent");
        View inflate = LayoutInflater.from(this.context).inflate(2131493026, recyclerView, false);
        this.inflatedView = inflate;
        return new VolumeRowHolder(inflate);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.e_2
    public final void d(int position, RecyclerView.a0_2 viewHolder) {
        VolumeRowHolder volumeRowHolder = (VolumeRowHolder) viewHolder;
        volumeRowHolder.n(false);
        ImageView imageView = volumeRowHolder.icon;
        if (imageView != null) {
            imageView.setImageResource(VolumeStreams.activeIconIds[position]);
        }
        Context context = this.context;
        if (context != null) {
            PackageInfo packageInfo = MyApplication.packageInfo;
            int color = ColorUtils.resolveColor(context, MyApplication.AppUtils.getThemeIndex(context));
            if (imageView != null) {
                imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
        TextView textView = volumeRowHolder.label;
        if (textView != null) {
            textView.setText(VolumeStreams.activeTitleIds[position].intValue());
        }
        // Rows 0, 5 and 6 are the positions that need notification policy access.
        boolean isVolumeLocked = VolumeLockPrefs.isVolumeLocked(position);
        boolean needsPolicyAccess = position == 0 || position == 5 || position == 6;
        if (needsPolicyAccess && Build.VERSION.SDK_INT >= 24) {
            if (AppPrefs.sharedPreferences != null) {
                // The check is gated on the position 0 lock, and when access is missing all three
                // locks are cleared together.
                if (AppPrefs.sharedPreferences.getBoolean("volume_lock_on", false) && VolumeLockPrefs.isVolumeLocked(0)) {
                    PackageInfo packageInfo2 = MyApplication.packageInfo;
                    if (MyApplication.AppUtils.getNotificationManager().getCurrentInterruptionFilter() != 1) {
                        if (!MyApplication.AppUtils.getNotificationManager().isNotificationPolicyAccessGranted()) {
                            // no notification policy access: these locks are switched off
                            isVolumeLocked = false;
                            // This writes through AppPrefs.editors rather than
                            // sharedPreferencesEditor, committing each batch.
                            AppPrefs.editors.get().putBoolean("volume_lock_0", false);
                            AppPrefs.editors.get().commit();
                            if (AppPrefs.settings != null) {
                                // Positions 5 and 6 are only cleared when all volumes are shown.
                                if (AppPrefs.settings.getBoolean("show_all_volumes", false)) {
                                    AppPrefs.editors.get().putBoolean("volume_lock_5", false);
                                    AppPrefs.editors.get().putBoolean("volume_lock_6", false);
                                    AppPrefs.editors.get().commit();
                                }
                            } else {
                                ArgChecks.throwUninitialized("settings");
                                throw null;
                            }
                        }
                    }
                }
            } else {
                ArgChecks.throwUninitialized("sharedPreferences");
                throw null;
            }
        }
        CheckBox checkBox = volumeRowHolder.checkBox;
        if (checkBox != null) {
            checkBox.setChecked(isVolumeLocked);
        }
        ConstraintLayout constraintLayout = volumeRowHolder.rowLayout;
        if (constraintLayout != null) {
            // A new listener is set on every bind so it carries the current position and holder.
            constraintLayout.setOnClickListener(new VolumeLockClickListener(position, volumeRowHolder, this));
        }
    }
}
