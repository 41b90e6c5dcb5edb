/*
 * Provides a checkbox that can tint its button from theme colors. The constructor wraps the
 * context in a theme overlay, applies any tint given at attribute index 0, and reads the
 * material-colors flag from index 1. On attach, if the flag is set and no button tint exists, a
 * four-state tint list is built from theme color attributes and applied. That list is cached in
 * tintList after it is first built.
 */
package app.widget;

import common.SharedState;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import ui.ThemeAttrs;

import color.ThemeColors;

import overlay.ThemeOverlays;

import tint.TintHelper;

public final class MaterialCheckBox extends AppCompatCheckBox {
    /**
     * The rows are ordered enabled checked, enabled unchecked, disabled checked, disabled
     * unchecked, matching the color indexes built below. A negative id matches only when that
     * state is absent.
     */
    public static final int[][] TINT_STATES = new int[][]{
            {android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };

    public boolean useMaterialThemeColors;
    public ColorStateList tintList;

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        // 2130968742 is the default style attribute, 2131952603 the default style resource
        super(
                ThemeOverlays.wrap(context, attrs, 2130968742, 2131952603),
                attrs,
                2130968742);

        // This is the wrapped context passed to super, so attributes resolve against the overlay
        // theme.
        Context context2 = this.getContext();
        TypedArray a =
                ThemeAttrs.obtain(context2, attrs, SharedState.CHECKBOX_ATTRS, 2130968742, 2131952603);
        // An explicit tint attribute is applied directly and later blocks the theme-color tint in
        // onAttachedToWindow.
        if (a.hasValue(0)) {
            TintHelper.setTint(
                    this,
                    ThemeColors.getColorStateList(context2, a, 0));
        }

        useMaterialThemeColors = a.getBoolean(1, false);
        a.recycle();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Any button tint already set takes precedence over the theme colors.
        if (useMaterialThemeColors
                && (Build.VERSION.SDK_INT >= 21 ? getButtonTintList() : getSupportButtonTintList()) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // The list is built on first use and reused on later calls.
        if (tintList == null) {
            int[] tintColors = new int[TINT_STATES.length];

            int colorControlActivated = SharedState.resolveColorAttr(this, 2130968811);
            int colorOnSurface = SharedState.resolveColorAttr(this, 2130968840);
            int colorSurface = SharedState.resolveColorAttr(this, 2130968825);

            // Each state color blends two theme colors by a ratio: 1 for enabled checked, 0.54 for
            // enabled unchecked, and 0.38 for both disabled states.
            tintColors[0] = SharedState.blendColors(colorOnSurface, colorControlActivated, 1f);
            tintColors[1] = SharedState.blendColors(colorSurface, colorOnSurface, 0.54f);
            tintColors[2] = SharedState.blendColors(colorSurface, colorOnSurface, 0.38f);
            tintColors[3] = SharedState.blendColors(colorSurface, colorOnSurface, 0.38f);

            tintList = new ColorStateList(TINT_STATES, tintColors);
        }

        return tintList;
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;

        // Passing false sets a null tint, which clears the tint rather than restoring an earlier
        // one.
        TintHelper.setTint(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);

    }


}
