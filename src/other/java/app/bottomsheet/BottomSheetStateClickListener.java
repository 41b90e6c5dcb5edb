/*
 * A ViewCommand that sets the bottom sheet to the state given at construction and always reports
 * the command as handled.
 */
package app.bottomsheet;

import android.view.View;

import accessibility.ViewCommand;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetStateClickListener implements ViewCommand {

    public final BottomSheetBehavior behavior;
    public final int state;

    public BottomSheetStateClickListener(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public boolean perform(View view) {
        behavior.setState(state);
        return true;
    }

}
