package app.bottomsheet;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import accessibility.NodeInfo;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import compat.ViewAccessibilityDelegate;

public final class BottomSheetAccessibilityDelegate extends ViewAccessibilityDelegate {

    public final BottomSheetDialog dialog;

    public BottomSheetAccessibilityDelegate(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onInitializeNodeInfo(View host, NodeInfo info) {
        // Exposes the platform node so the wrapped delegate can fill in the default info first.
        final AccessibilityNodeInfo accessibilityNodeInfo = info.nodeInfo;

        this.originalDelegate.onInitializeAccessibilityNodeInfo(host, accessibilityNodeInfo);

        boolean dismissable = false;

        // The same cancelable flag controls both the action offered here and the one accepted in
        // performAction, so the two stay consistent.
        if (dialog.cancelable) {
            info.addAction(1048576);
            dismissable = true;
        }

        info.setDismissable(dismissable);
    }

    @Override
    public boolean performAction(View host, int action, Bundle args) {
        // Other actions, and this one when cancelable is false, go to the default handling.
        if (action == 1048576 && dialog.cancelable) {
            dialog.cancel();
            return true;
        }
        return super.performAction(host, action, args);
    }
}
