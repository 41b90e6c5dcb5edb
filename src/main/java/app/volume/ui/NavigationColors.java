/*
 * Shows one row per theme, painted in that theme's bar colour and labelled with its name, and
 * passes the row's position to InfoItemClickListener on a click. The row count comes from
 * themeValues alone, so NAV_COLORS and names must be at least as long, twelve entries each here,
 * or binding a row reads past the end of an array.
 */
package app.volume.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.briviria.volumeman.R;

/**
 * Adapter of the colour theme rows on the Theme screen, with the theme tables that the themed
 * screens read. The tables are parallel: index 0 is the default theme.
 */
public final class NavigationColors extends RecyclerView.Adapter<NavigationColors.ThemeViewHolder> {
    // theme style ids, as stored in "app_theme"
    public static final Integer[] themeValues = {R.style.AppTheme, R.style.AppTheme_Orange,
            R.style.AppTheme_Blue, R.style.AppTheme_Cyan, R.style.AppTheme_Green, R.style.AppTheme_Indigo,
            R.style.AppTheme_Pink, R.style.AppTheme_Purple, R.style.AppTheme_Red, R.style.AppTheme_Teal,
            R.style.AppTheme_Brown, R.style.AppTheme_Grey};
    // bar colour of each theme
    public static final Integer[] NAV_COLORS = {R.color.theme_default_primary, R.color.theme_orange,
            R.color.theme_blue, R.color.theme_cyan, R.color.theme_green, R.color.theme_indigo,
            R.color.theme_pink, R.color.theme_purple, R.color.theme_red, R.color.theme_teal,
            R.color.theme_brown, R.color.theme_grey};
    /**
     * Name string of each theme, in the same order as the style and colour arrays.
     */
    public static final Integer[] names = {R.string.theme_default, R.string.theme_orange,
            R.string.theme_blue, R.string.theme_cyan, R.string.theme_green, R.string.theme_indigo,
            R.string.theme_pink, R.string.theme_purple, R.string.theme_red, R.string.theme_teal,
            R.string.theme_brown, R.string.theme_grey};
    /**
     * Serves as the context for inflating rows and resolving colours.
     */
    public final Activity activity;

    public NavigationColors(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        // Twelve rows, one per style in themeValues.
        return themeValues.length;
    }

    @Override
    public final ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_theme_color, parent, false));
    }

    @Override
    public final void onBindViewHolder(ThemeViewHolder holder, int position) {
        // ContextCompat.getColor turns the colour resource into an ARGB value, which becomes the
        // background of the row's swatch view.
        holder.colorView.setBackgroundColor(ContextCompat.getColor(activity, NAV_COLORS[position]));
        holder.nameView.setText(names[position]);
        // The listener gets only the position and this adapter; the position is the index into the
        // theme tables.
        holder.itemView.setOnClickListener(new InfoItemClickListener(position, this));
    }

    public static final class ThemeViewHolder extends RecyclerView.ViewHolder {
        public final View colorView;
        public final TextView nameView;

        public ThemeViewHolder(View view) {
            super(view);
            this.colorView = view.findViewById(R.id.theme_color);
            this.nameView = view.findViewById(R.id.theme_name);
        }
    }
}
