/*
 * Feeds each animated float into the bottom sheet's shape drawable as its interpolation. It marks
 * the path dirty and invalidates the drawable only when the value changes, so frames with an
 * unchanged value cause no redraw. Nothing happens while the behavior has no shape drawable.
 */
package app.bottomsheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import shape.ShapedDrawable;

public final class BottomSheetAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final BottomSheetBehavior behavior;

    public BottomSheetAnimationListener(BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator value) {
        // The animator must produce Float values, or this cast throws.
        float value_float = (Float) value.getAnimatedValue();
        ShapedDrawable materialShapeDrawable = behavior.materialShapeDrawable;
        if (materialShapeDrawable != null) {
            ShapedDrawable.DrawableState drawableState = materialShapeDrawable.drawableState;
            if (drawableState.interpolation != value_float) {
                drawableState.interpolation = value_float;
                materialShapeDrawable.pathDirty = true;
                materialShapeDrawable.invalidateSelf();
            }
        }
    }

}
