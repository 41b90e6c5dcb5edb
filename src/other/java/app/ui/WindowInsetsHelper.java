/*
 * Helpers for window insets and view styling. applyWindowInsets records a view's padding once,
 * then on every inset dispatch hands the listener a fresh copy of that original padding, so
 * adjustments are computed from the same base each time. It triggers a dispatch immediately if the
 * view is attached, otherwise once on attach through AttachStateListener. It also offers an RTL
 * check and a mapping from int codes to PorterDuff modes.
 */
package app.ui;

import android.graphics.PorterDuff;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class WindowInsetsHelper {

	public interface InsetsListener {
		WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets, InitialPadding padding);
	}

	public static final class InitialPadding {
		public int start;
		public final int top;
		public int end;
		public int bottom;

		public InitialPadding(int start, int top, int end, int bottom) {
			this.start = start;
			this.top = top;
			this.end = end;
			this.bottom = bottom;
		}

		public InitialPadding(InitialPadding other) {
			this.start = other.start;
			this.top = other.top;
			this.end = other.end;
			this.bottom = other.bottom;
		}
	}

	public static void applyWindowInsets(View v, final InsetsListener listener) {
		// Captured before the insets listener is installed, so it holds the layout's padding and
		// not padding the listener sets later.
		final InitialPadding initialPadding = new InitialPadding(
			ViewCompat.getPaddingStart(v), v.getPaddingTop(),
			ViewCompat.getPaddingEnd(v), v.getPaddingBottom());
		ViewCompat.setOnApplyWindowInsetsListener(v, new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
				// A new copy per dispatch, since start, end and bottom are mutable and the
				// listener may change them.
				InitialPadding padding = new InitialPadding(initialPadding);
				return listener.onApplyWindowInsets(v, insets, padding);
			}
		});
		if (ViewCompat.isAttachedToWindow(v)) {
			ViewCompat.requestApplyInsets(v);
		} else {
			v.addOnAttachStateChangeListener(new AttachStateListener());
		}
	}

	public static boolean isRtl(View v) {
		return ViewCompat.getLayoutDirection(v) == View.LAYOUT_DIRECTION_RTL;
	}

	/**
	 * Only codes 3, 5, 9, 14, 15 and 16 map to a mode; any other code, for example 7, returns
	 * defaultMode.
	 */
	public static PorterDuff.Mode toPorterDuffMode(int serial, PorterDuff.Mode defaultMode) {
		switch (serial) {
			case 3: return PorterDuff.Mode.SRC_OVER;
			case 5: return PorterDuff.Mode.SRC_IN;
			case 9: return PorterDuff.Mode.SRC_ATOP;
			case 14: return PorterDuff.Mode.MULTIPLY;
			case 15: return PorterDuff.Mode.SCREEN;
			case 16: return PorterDuff.Mode.ADD;
			default: return defaultMode;
		}
	}
}
