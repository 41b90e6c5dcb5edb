package app.ui;

import android.view.View;

import k0.a0_2;

public final class AttachStateListener implements View.OnAttachStateChangeListener {

	@Override
	public final void onViewAttachedToWindow(View v) {
		// Removed first so the request below runs only on the first attach.
		v.removeOnAttachStateChangeListener(this);
		a0_2.q(v);
	}

	@Override
	public final void onViewDetachedFromWindow(View v) {
	}
}
