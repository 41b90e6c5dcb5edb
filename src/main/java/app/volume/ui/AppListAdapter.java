/*
 * Backs a RecyclerView that lists apps from a list of ResolveInfo entries. Each row shows the
 * activity's icon, the entry's label and the package name, and tapping the row hands off to
 * AppInfoClickListener. That listener reads the same context and list at click time. A null
 * context, list, entry or activityInfo is checked at each step and yields an empty or null value
 * instead of an exception.
 */
package app.volume.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder>
{
    public final Context context;
    public final List<ResolveInfo> resolveInfos;
    public View inflatedView;

    /**
     * The raw ArrayList is cast without checking its elements; they are treated as ResolveInfo
     * only when read, so a wrong element type fails at bind or click time, not here.
     */
    public AppListAdapter(final Context context, final ArrayList list) {
        this.context = context;
        this.resolveInfos = (List<ResolveInfo>)list;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        final List<ResolveInfo> resolveInfos = this.resolveInfos;
        return (resolveInfos != null) ? resolveInfos.size() : 0;
    }

    @Override
    public final AppViewHolder onCreateViewHolder(final android.view.ViewGroup recyclerView, final int n) {
        // inflatedView is overwritten on each call, so it holds only the most recently created row
        // view.
        this.inflatedView = LayoutInflater.from(this.context).inflate(2131493023, recyclerView, false);
        return new AppViewHolder(this.inflatedView);
    }

    @Override
    public final void onBindViewHolder(final AppViewHolder viewHolder, final int position) {
        final AppViewHolder appViewHolder = (AppViewHolder)viewHolder;
        final Context context = this.context;
        final List<ResolveInfo> resolveInfos = this.resolveInfos;
        final ImageView icon = appViewHolder.icon;
        if (icon != null) {
            ResolveInfo resolveInfo;
            PackageItemInfo activityInfo;
            Drawable loadIcon;
            // Icon and label are loaded through the context's PackageManager on every bind;
            // nothing is cached between binds.
            if (resolveInfos != null && (resolveInfo = resolveInfos.get(position)) != null && (activityInfo = resolveInfo.activityInfo) != null) {
                loadIcon = activityInfo.loadIcon(context != null ? context.getPackageManager() : null);
            }
            else {
                loadIcon = null;
            }
            icon.setImageDrawable(loadIcon);
        }
        final TextView labelView = appViewHolder.labelView;
        if (labelView != null) {
            ResolveInfo resolveInfo2;
            CharSequence loadLabel;
            if (resolveInfos != null && (resolveInfo2 = resolveInfos.get(position)) != null) {
                loadLabel = resolveInfo2.loadLabel(context != null ? context.getPackageManager() : null);
            }
            else {
                loadLabel = null;
            }
            // String.valueOf turns a null label into the text "null" instead of clearing the view.
            labelView.setText((CharSequence)String.valueOf(loadLabel));
        }
        final TextView packageNameView = appViewHolder.packageNameView;
        if (packageNameView != null) {
            String packageName = null;
            if (resolveInfos != null) {
                final ResolveInfo resolveInfo3 = resolveInfos.get(position);
                if (resolveInfo3 != null) {
                    final ActivityInfo activityInfo2 = resolveInfo3.activityInfo;
                    if (activityInfo2 != null) {
                        packageName = activityInfo2.packageName;
                    }
                }
            }
            packageNameView.setText(packageName);
        }
        final LinearLayoutCompat itemLayout = appViewHolder.itemLayout;
        if (itemLayout != null) {
            // A new listener carrying this position is attached on every bind, so a recycled row
            // opens the app it currently shows.
            itemLayout.setOnClickListener((View.OnClickListener)new AppInfoClickListener(this, position));
        }
    }

    public final class AppViewHolder extends RecyclerView.ViewHolder
    {
        public final ImageView icon;
        public final TextView labelView;
        public final TextView packageNameView;
        public final LinearLayoutCompat itemLayout;

        public AppViewHolder(final View view) {
            // requireNonNull makes a null view fail here with NullPointerException. Each of the
            // four lookups may return null, and onBindViewHolder checks each one before use.
            super(Objects.requireNonNull(view));
            this.icon = view.findViewById(2131296342);
            this.labelView = view.findViewById(2131296343);
            this.packageNameView = view.findViewById(2131296344);
            this.itemLayout = view.findViewById(2131296347);
        }
    }
}
