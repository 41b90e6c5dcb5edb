/*
 * On every touch, stops the parent from intercepting the gesture, and returns false so the view
 * still handles the event itself.
 */
package app.volume.ui;

import android.view.MotionEvent;
import android.view.View;

public final class ParentTouchLockListener implements View.OnTouchListener {
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
