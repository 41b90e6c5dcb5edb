package app.ui;

import android.graphics.PorterDuff;
import android.view.View;

import k0.a0_2;
import k0.k0_2;

public final class WindowInsetsHelper {

	public interface InsetsListener {
		k0_2 onApplyWindowInsets(View v, k0_2 insets, InitialPadding padding);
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

	/**
	 * Captures the view's padding once, before any listener runs, so each insets pass starts from
	 * the original values rather than padding already changed by an earlier pass.
	 */
	public static void applyWindowInsets(View v, final InsetsListener listener) {
		final InitialPadding initialPadding = new InitialPadding(
			a0_2.e_2.f(v), v.getPaddingTop(),
			a0_2.e_2.e(v), v.getPaddingBottom());
		a0_2.u(v, new k0.p_2() {
			@Override
			public k0_2 a(View v, k0_2 insets) {
				// A fresh copy per call lets the listener change start, end and bottom without
				// those changes leaking into the next insets pass.
				InitialPadding padding = new InitialPadding(initialPadding);
				return listener.onApplyWindowInsets(v, insets, padding);
			}
		});
		// Insets are only dispatched to an attached view, so a detached view waits for attachment
		// before the request is made.
		if (a0_2.g_2.b(v)) {
			a0_2.q(v);
		} else {
			v.addOnAttachStateChangeListener(new AttachStateListener());
		}
	}

	public static boolean isRtl(View v) {
		return a0_2.e_2.d(v) == View.LAYOUT_DIRECTION_RTL;
	}

	/**
	 * Serial values not listed here, including negative ones, fall back to defaultMode.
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
