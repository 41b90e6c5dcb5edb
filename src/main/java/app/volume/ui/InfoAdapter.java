/*
 * Binds a fixed five-row list from three parallel static arrays: row icons, titles and optional
 * subtitle strings. Row 0's subtitle is replaced by the installed version name and code. Each
 * row's root layout gets an InfoItemClickListener carrying the adapter and the row position. The
 * snackbar and snackbarFlag fields are public state, and dismissCallback resets snackbarFlag to 0
 * whenever a dismissal is reported to it.
 */
package app.volume.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.briviria.volumeman.MyApplication;

import java.util.HashMap;

public final class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.InfoViewHolder> {
    /**
     * The arrays are indexed by position, so all three must keep one entry per row in the same
     * order; getItemCount returns 5 to match them.
     */
    public static final Integer[] iconIds;
    public static final Integer[] titleIds;
    public static final Integer[] hintIds;
    /**
     * The most recently inflated row view; each onCreateViewHolder call overwrites it.
     */
    public View inflatedView;
    public int snackbarFlag;
    public Snackbar snackbar;
    public final Context context;
    public final BaseTransientBottomBar.BaseCallback dismissCallback;

    @Override
    public final void onBindViewHolder(InfoViewHolder viewHolder, int position) {
        InfoViewHolder holder = (InfoViewHolder) viewHolder;
        ImageView iconView = holder.iconView;
        if (iconView != null) {
            iconView.setImageResource(iconIds[position]);
        }

        Context context = this.context;
        if (iconView != null) {
            // Icons are tinted with the theme's color resource, painted over the drawable's own
            // pixels.
            iconView.setColorFilter(ContextCompat.getColor(context, MyApplication.AppServices.getThemeColorRes(context)),
                    PorterDuff.Mode.SRC_ATOP);
        }

        TextView titleView = holder.titleView;
        if (titleView != null) {
            titleView.setText(context.getString(titleIds[position].intValue()));
        }

        Integer hintId = hintIds[position];
        TextView subtitleView = holder.subtitleView;
        // A null entry skips setText, so the subtitle keeps whatever text the view already holds.
        if (hintId != null) {
            int hintRes = hintId.intValue();
            if (subtitleView != null) {
                subtitleView.setText(context.getString(hintRes));
            }
        }

        // The first row shows the app version.
        if (position == 0) {
            PackageInfo packageInfo = MyApplication.packageInfo;
            // API 28 and later read the long version code, while older releases read the int
            // versionCode field; the subtitle becomes the version name with that code in
            // parentheses.
            String decorated = packageInfo.versionName + " ("
                    + (Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode)
                    + ")";
            if (subtitleView != null) {
                subtitleView.setText(decorated);
            }
        }

        // Only a non-null, zero-length subtitle counts as empty; row 0 never does, because its
        // text always contains the parentheses.
        boolean empty = false;
        if (subtitleView != null) {
            CharSequence text = subtitleView.getText();
            if (text != null && text.length() == 0) {
                empty = true;
            }
        }

        ConstraintLayout rootLayout = holder.rootLayout;
        // Without a subtitle, the subtitle is hidden and the title is re-anchored in the root layout.
        if (empty) {
            if (subtitleView != null) {
                subtitleView.setVisibility(8);
            }

            ConstraintSet set = new ConstraintSet();
            set.clone(rootLayout);
            // These ids are the ones the holder uses for the title and the root layout, so the
            // title's bottom is tied to the root's bottom.
            set.connect(2131296566, ConstraintSet.BOTTOM, 2131296559, ConstraintSet.BOTTOM);

            set.applyTo(rootLayout);
        }

        if (rootLayout != null) {
            // A new listener is set on every bind so that it carries the current position.
            rootLayout.setOnClickListener(new InfoItemClickListener(this, position));
        }
    }

    @Override
    public final InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.inflatedView = LayoutInflater.from(this.context).inflate(2131492892, parent, false);
        return new InfoViewHolder(inflatedView);
    }

    public InfoAdapter(Context context) {
        super();
        this.context = context;
        // Clears snackbarFlag on every reported dismissal; onShown does nothing.
        this.dismissCallback = new BaseTransientBottomBar.BaseCallback() {
            @Override
            public final void onDismissed(Object transientBottomBar, int event) {
                InfoAdapter.this.snackbarFlag = 0;
            }

            @Override
            public final void onShown(Object transientBottomBar) {
            }
        };
    }

    @Override
    public final int getItemCount() {
        return 5;
    }

    static {
        iconIds = new Integer[]{2131230837, 2131230834, 2131230852, 2131230831, 2131230843};
        titleIds = new Integer[]{2131886117, 2131886111, 2131886115, 2131886110, 2131886109};
        hintIds = new Integer[]{null, 2131886112, null, null, null};
    }

    public final class InfoViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView titleView;
        public final TextView subtitleView;
        public final ConstraintLayout rootLayout;

        /**
         * Looks each view up once per created row, so every later bind reuses the same references.
         */
        public InfoViewHolder(View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(2131296564);
            this.titleView = (TextView) view.findViewById(2131296566);
            this.subtitleView = (TextView) view.findViewById(2131296565);
            this.rootLayout = (ConstraintLayout) view.findViewById(2131296559);
        }
    }
}
