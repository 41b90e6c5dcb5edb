/*
 * Closes a bottom sheet dialog when a view is clicked. Every kind, including any value outside 0
 * to 2, takes a branch that only dismisses the dialog, so kind does not change the result.
 */
package app.ui.listeners;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DismissClickListener implements View.OnClickListener {
    /**
     * kind picks a branch in onClick, and all the branches act the same.
     */
    public final int kind;
    public final BottomSheetDialog dialog;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                dialog.dismiss();
                return;
            }
            case 1: {
                dialog.dismiss();
                return;
            }
            case 2: {
                dialog.dismiss();
                return;
            }
            default: {
                dialog.dismiss();
                return;
            }
        }
    }

    public DismissClickListener(final BottomSheetDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

}
