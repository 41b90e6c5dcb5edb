/*
 * Requests a fresh window-insets pass the first time a view attaches, then removes itself so it
 * fires only once.
 */
package app.ui;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class AttachStateListener implements View.OnAttachStateChangeListener {

	@Override
	public final void onViewAttachedToWindow(View v) {
		v.removeOnAttachStateChangeListener(this);
		ViewCompat.requestApplyInsets(v);
	}

	@Override
	public final void onViewDetachedFromWindow(View v) {
	}
}
