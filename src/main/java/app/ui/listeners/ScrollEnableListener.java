/*
 * Watches the scrolling of a MessageActivity's ScrollView and enables that activity's positive
 * button once the bottom of the content is reached.
 */
package app.ui.listeners;

import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.briviria.volumeman.activities.MessageActivity;

public final class ScrollEnableListener implements ViewTreeObserver.OnScrollChangedListener {

    public final ScrollView scrollView;
    public final MessageActivity activity;
    @Override
    public final void onScrollChanged() {
        int bottom = this.scrollView.getChildAt(0).getBottom();
        int height = this.scrollView.getHeight();
        // Enable the positive button once the message has been scrolled to the end
        if (bottom == this.scrollView.getScrollY() + height) {
            this.activity.positiveBtn.setEnabled(true);
        }
    }

    public ScrollEnableListener(ScrollView scrollView, MessageActivity activity) {
        this.scrollView = scrollView;
        this.activity = activity;
    }
}
