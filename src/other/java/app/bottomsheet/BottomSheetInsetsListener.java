/*
 * Reacts to window insets for a bottom sheet view. It stores the top inset in behavior.s, then
 * rebuilds the left, right and bottom padding from the view's initial padding plus the matching
 * system inset, for each side whose behavior flag (n, o, p) is set. Other sides and the top
 * padding keep their values, and the insets are returned unchanged.
 */
package app.bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import compat.InsetsCompat;

import app.ui.WindowInsetsHelper;

public final class BottomSheetInsetsListener implements WindowInsetsHelper.InsetsListener {

    public final BottomSheetBehavior behavior;
    public final boolean applyTopInset;

    public BottomSheetInsetsListener(BottomSheetBehavior behavior, boolean applyTopInset) {
        this.behavior = behavior;
        this.applyTopInset = applyTopInset;
    }

    @Override
    public InsetsCompat onApplyWindowInsets(View view, InsetsCompat insets, WindowInsetsHelper.InitialPadding initialPadding) {
        behavior.s = insets.getTopInset();

        boolean paddingBottomSystemWindowInsets = behavior.n;
        boolean paddingLeftSystemWindowInsets = behavior.o;
        boolean paddingRightSystemWindowInsets = behavior.p;

        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();

        boolean isRtl = WindowInsetsHelper.isRtl(view);

        if (paddingBottomSystemWindowInsets) {
            behavior.r = insets.getBottomInset();
            paddingBottom = initialPadding.bottom + behavior.r;
        }

        // In right-to-left layouts the left edge takes the end padding; for example, initial end
        // 16 plus left inset 24 gives left padding 40.
        if (paddingLeftSystemWindowInsets) paddingLeft = (isRtl ? initialPadding.end : initialPadding.start) + insets.getLeftInset();

        if (paddingRightSystemWindowInsets) paddingRight = (isRtl ? initialPadding.start : initialPadding.end) + insets.getRightInset();

        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);

        if (applyTopInset) behavior.l = insets.impl.getGestureInsets().bottom;

        if (paddingBottomSystemWindowInsets || applyTopInset) behavior.N();

        return insets;
    }

}
