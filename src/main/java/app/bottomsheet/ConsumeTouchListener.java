/*
 * Consumes every touch event by returning true, so the view's own onTouchEvent never runs.
 */
package app.bottomsheet;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

}
