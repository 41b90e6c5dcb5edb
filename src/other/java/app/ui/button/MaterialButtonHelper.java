/*
 * Builds and updates a MaterialButton's background from its shape appearance, tint, stroke, ripple
 * color and insets. updateInternalBackground creates two shape drawables. The main one carries the
 * background tint and stroke, and the surface one has a stroke colored from a theme attribute or
 * 0. It stacks them with a ripple and stores the stack in layers. getShapeDrawable and
 * getInnerShape read single drawables back out of layers, so later setters can change them in
 * place without a rebuild. The layer layout differs between API 21 and above and older releases,
 * and both readers follow the layout that was built.
 */
package app.ui.button;

import color.SharedState;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import graphics.DrawableCompat;

import ripple.DrawableWrapper;
import ripple.RippleUtils;

import shape.MaterialShapeDrawable;
import shape.MaterialShapeLayer;
import shape.ShapeAppearanceModel;

import java.util.WeakHashMap;

import compat.ViewCompat;

public final class MaterialButtonHelper
{
    /**
     * True only on API 21 and 22, where a shape change rebuilds the whole background instead of
     * updating drawables in place.
     */
    public static final boolean isLollipopOnly;
    /**
     * True on API 21 and above. It selects the RippleDrawable layout in updateInternalBackground
     * and the matching lookup in getShapeDrawable.
     */
    public static final boolean hasLollipop;

    public boolean checkable;
    public final MaterialButton button;
    public ShapeAppearanceModel shapeAppearance;
    public int insetBottom;
    public int insetTop;
    public int insetLeft;
    public int insetRight;
    public int elevation;
    public int cornerRadius;
    public int borderWidth;
    public PorterDuff.Mode backgroundTintMode;
    public ColorStateList backgroundTint;
    public ColorStateList strokeColor;
    public ColorStateList rippleColor;
    public Drawable rippleMask;
    public LayerDrawable layers;
    /**
     * When true, the surface drawable's stroke takes its color from a theme attribute; otherwise
     * its stroke color is 0.
     */
    public boolean usesThemeStroke = false;
    /**
     * While true, setShapeAppearance and setInsets skip rebuilding the background.
     */
    public boolean isUpdatingBackground = false;
    public boolean isLocked = false;

    static
    {
        int i = Build.VERSION.SDK_INT;
        hasLollipop = (i >= 21);
        isLollipopOnly = (i >= 21 && i <= 22);
    }

    public MaterialButtonHelper(final MaterialButton materialButton, final ShapeAppearanceModel shapeAppearanceModel) {
        this.button = materialButton;
        this.shapeAppearance = shapeAppearanceModel;
    }

    public final void setShapeAppearance(final ShapeAppearanceModel shapeAppearance) {
        this.shapeAppearance = shapeAppearance;
        // Padding is read before the rebuild and written back after it, so replacing the
        // background leaves the button's padding unchanged.
        if (isLollipopOnly && !isUpdatingBackground) {
            // rebuild the background and keep the current padding
            final MaterialButton button = this.button;
            final WeakHashMap<View, String> tags = ViewCompat.tags;
            final int paddingStart = ViewCompat.relativeImpl.getPaddingStart(button);
            final int paddingTop = this.button.getPaddingTop();
            final int paddingEnd = ViewCompat.relativeImpl.getPaddingEnd(this.button);
            final int paddingBottom = this.button.getPaddingBottom();
            this.updateInternalBackground();
            final MaterialButton button2 = this.button;
            ViewCompat.relativeImpl.setPaddingRelative(button2, paddingStart, paddingTop, paddingEnd, paddingBottom);
            return;
        }
        // Each getter runs twice here. Every drawable found gets the new model, and while layers
        // is still null none is touched.
        if (this.getShapeDrawable(false) != null) {
            this.getShapeDrawable(false).setShapeAppearanceModel(shapeAppearance);
        }
        if (this.getShapeDrawable(true) != null) {
            this.getShapeDrawable(true).setShapeAppearanceModel(shapeAppearance);
        }
        if (this.getInnerShape() != null) {
            this.getInnerShape().setShapeAppearanceModel(shapeAppearance);
        }
    }

    public final void setInsets(final int insetTop, final int insetBottom) {
        final MaterialButton button = this.button;
        final WeakHashMap<View, String> tags = ViewCompat.tags;
        final int paddingStart = ViewCompat.relativeImpl.getPaddingStart(button);
        final int paddingTop = this.button.getPaddingTop();
        final int paddingEnd = ViewCompat.relativeImpl.getPaddingEnd(this.button);
        final int paddingBottom = this.button.getPaddingBottom();
        // Padding shifts by the change in each inset. Example: paddingTop 16 with insetTop changed
        // from 6 to 10 gives paddingTop 16 + 10 - 6 = 20.
        final int nested = this.insetTop;
        final int nested2 = this.insetBottom;
        this.insetTop = insetTop;
        this.insetBottom = insetBottom;
        // The padding is adjusted even when the rebuild is skipped.
        if (!isUpdatingBackground) updateInternalBackground();
        final MaterialButton button2 = this.button;
        ViewCompat.relativeImpl.setPaddingRelative(button2, paddingStart, paddingTop + insetTop - nested, paddingEnd, paddingBottom + insetBottom - nested2);
    }

    public final void updateInternalBackground() {
        final MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable(this.shapeAppearance);
        final MaterialButton materialButton = this.button;
        materialShapeDrawable.initializeElevationOverlay(materialButton.getContext());
        DrawableCompat.setTintList(materialShapeDrawable, this.backgroundTint);
        final PorterDuff.Mode backgroundTintMode = this.backgroundTintMode;
        if (backgroundTintMode != null) {
            DrawableCompat.setTintMode(materialShapeDrawable, backgroundTintMode);
        }
        // stroke width and colour are written straight into the drawable's state
        final float strokeWidth = this.borderWidth;
        final ColorStateList strokeColor = this.strokeColor;
        // The width is set on every call. onStateChange runs only when the ColorStateList
        // reference differs, so an equal but distinct instance still counts as a change.
        materialShapeDrawable.drawableState.strokeWidth = strokeWidth;
        materialShapeDrawable.invalidateSelf();
        final MaterialShapeDrawable.DrawableState state = materialShapeDrawable.drawableState;
        if (state.strokeColor != strokeColor) {
            state.strokeColor = strokeColor;
            materialShapeDrawable.onStateChange(materialShapeDrawable.getState());
        }
        // The surface drawable is tinted with 0 and given the same stroke width as the main one;
        // it sits below the main drawable in the stack.
        final MaterialShapeDrawable materialShapeDrawable2 = new MaterialShapeDrawable(this.shapeAppearance);
        materialShapeDrawable2.setTint(0);
        final float strokeWidth2 = this.borderWidth;
        int n;
        if (this.usesThemeStroke) {
            n = SharedState.getColor(materialButton, 2130968840);
        }
        else {
            n = 0;
        }
        materialShapeDrawable2.drawableState.strokeWidth = strokeWidth2;
        materialShapeDrawable2.invalidateSelf();
        final ColorStateList surfaceStroke = ColorStateList.valueOf(n);
        final MaterialShapeDrawable.DrawableState state2 = materialShapeDrawable2.drawableState;
        if (state2.strokeColor != surfaceStroke) {
            state2.strokeColor = surfaceStroke;
            materialShapeDrawable2.onStateChange(materialShapeDrawable2.getState());
        }
        Drawable drawable2;
        // On API 21 and above, layers is the RippleDrawable itself. Its layer 0 is an
        // InsetDrawable around {surface, main}, and the mask is the second layer.
        if (MaterialButtonHelper.hasLollipop) {
            // a RippleDrawable wraps the inset shape layers and serves as the layer drawable
            DrawableCompat.setTint(this.rippleMask = new MaterialShapeDrawable(this.shapeAppearance), -1);
            final ColorStateList sanitizeRippleColor = RippleUtils.sanitizeRippleColor(this.rippleColor);
            final Drawable[] layers = { materialShapeDrawable2, materialShapeDrawable };
            final LayerDrawable layerDrawable2 = new LayerDrawable(layers);
            final InsetDrawable insetDrawable = new InsetDrawable(layerDrawable2, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
            final Drawable rippleMask = this.rippleMask;
            final RippleDrawable internalBackground = new RippleDrawable(sanitizeRippleColor, insetDrawable, rippleMask);
            drawable2 = internalBackground;
            this.layers = internalBackground;
        }
        else {
            // the ripple mask is added as a third layer
            final MaterialShapeDrawable materialShapeDrawable3 = new MaterialShapeDrawable(this.shapeAppearance);
            final DrawableWrapper.MaterialShapeState rippleState = new DrawableWrapper.MaterialShapeState(materialShapeDrawable3);
            DrawableCompat.setTintList(this.rippleMask = new DrawableWrapper(rippleState), RippleUtils.sanitizeRippleColor(this.rippleColor));
            final Drawable[] layers2 = { materialShapeDrawable2, materialShapeDrawable, this.rippleMask };
            final LayerDrawable layerDrawable3 = this.layers = new LayerDrawable(layers2);
            drawable2 = new InsetDrawable(layerDrawable3, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
        }
        // Elevation goes on the main drawable, read back through getShapeDrawable from the layers
        // just stored.
        materialButton.setInternalBackground(drawable2);
        final MaterialShapeDrawable shapeDrawable = this.getShapeDrawable(false);
        if (shapeDrawable != null) {
            shapeDrawable.setElevation(elevation);
        }
    }

    /**
     * Re-applies borderWidth and the stroke colors to the existing drawables without a rebuild.
     * The surface stroke is refreshed only when the main drawable exists.
     */
    public final void updateStrokeColors() {
        final MaterialShapeDrawable shapeDrawable = this.getShapeDrawable(false);
        final MaterialShapeDrawable shapeDrawable2 = this.getShapeDrawable(true);
        if (shapeDrawable != null) {
            final float strokeWidth = this.borderWidth;
            final ColorStateList strokeColor = this.strokeColor;
            shapeDrawable.drawableState.strokeWidth = strokeWidth;
            shapeDrawable.invalidateSelf();
            final MaterialShapeDrawable.DrawableState state = shapeDrawable.drawableState;
            if (state.strokeColor != strokeColor) {
                state.strokeColor = strokeColor;
                shapeDrawable.onStateChange(shapeDrawable.getState());
            }
            if (shapeDrawable2 != null) {
                final float strokeWidth2 = this.borderWidth;
                int n;
                if (this.usesThemeStroke) {
                    n = SharedState.getColor(this.button, 2130968840);
                }
                else {
                    n = 0;
                }
                shapeDrawable2.drawableState.strokeWidth = strokeWidth2;
                shapeDrawable2.invalidateSelf();
                final ColorStateList surfaceStroke = ColorStateList.valueOf(n);
                final MaterialShapeDrawable.DrawableState state2 = shapeDrawable2.drawableState;
                if (state2.strokeColor != surfaceStroke) {
                    state2.strokeColor = surfaceStroke;
                    shapeDrawable2.onStateChange(shapeDrawable2.getState());
                }
            }
        }
    }

    public final MaterialShapeLayer getInnerShape() {
        final LayerDrawable layers = this.layers;
        // Three layers means the pre-API-21 layout, whose mask is at index 2; otherwise index 1,
        // the RippleDrawable's mask layer, is used. Before any background build this returns null.
        if (layers != null && layers.getNumberOfLayers() > 1) {
            Drawable drawable;
            if (this.layers.getNumberOfLayers() > 2) {
                drawable = this.layers.getDrawable(2);
            }
            else {
                drawable = this.layers.getDrawable(1);
            }
            return (MaterialShapeLayer)drawable;
        }
        return null;
    }

    /**
     * b true gives the surface drawable at index 0 and false the main one at index 1, in the inner
     * stack of either layout. On API 21 and above that stack is unwrapped from the InsetDrawable
     * at layer 0.
     */
    public final MaterialShapeDrawable getShapeDrawable(final boolean b) {
        final LayerDrawable layers = this.layers;
        if (layers != null && layers.getNumberOfLayers() > 0) {
            final LayerDrawable layerDrawable = MaterialButtonHelper.hasLollipop ? ((LayerDrawable)((InsetDrawable)this.layers.getDrawable(0)).getDrawable()) : this.layers;
            int n;
            if (b) {
                n = 0;
            }
            else {
                n = 1;
            }
            return (MaterialShapeDrawable)layerDrawable.getDrawable(n);
        }
        return null;
    }
}
