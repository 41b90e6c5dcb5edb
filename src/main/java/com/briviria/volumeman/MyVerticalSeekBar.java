/*
 * Seek bar shown vertically on top of the horizontal AppCompatSeekBar. It swaps width and height
 * when measuring and on size changes, and rotates the canvas before the normal drawing. Touch Y
 * positions are mapped so that the top edge is the maximum and the bottom edge is zero.
 */
package com.briviria.volumeman;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import kotlin.jvm.internal.Intrinsics;

public final class MyVerticalSeekBar extends AppCompatSeekBar {

	public MyVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(attrs, "attrs");
	}

	@Override
	public final void onDraw(@SuppressWarnings("NullableProblems") Canvas c) {
		Intrinsics.checkNotNullParameter(c, "c");
		// Rotating by -90 degrees and then shifting by -height puts the horizontal track's start
		// at the bottom, so progress grows upward.
		c.rotate(-90);
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures as a horizontal bar with the specs swapped, then swaps the measured size back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouchEvent(@SuppressWarnings("NullableProblems") MotionEvent event) {
		Intrinsics.checkNotNullParameter(event, "event");
		if(!isEnabled()) {
			return false;
		}

		switch(event.getAction()) {
			// ACTION_DOWN falls through to ACTION_MOVE, so progress jumps to the touch point as
			// soon as the finger lands.
			case MotionEvent.ACTION_DOWN:

			case MotionEvent.ACTION_MOVE:
				// Inverts Y: with max 100 and height 400, a touch at y=100 gives 100 - (int)(25.0)
				// = 75, and y=400 gives 0.
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				// Passes the swapped size to the parent's size handler again after each progress
				// change, matching the swap done in onSizeChanged.
				super.onSizeChanged(getHeight(), getWidth(), 0, 0);
				break;

			case MotionEvent.ACTION_UP:
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				super.onSizeChanged(getHeight(), getWidth(), 0, 0);
				performClick();
				break;

			case MotionEvent.ACTION_CANCEL:
				break;
		}
		return true;
	}

	@Override
	public final boolean performClick() {
		Log.i("info", "performClick");

		return super.performClick();
	}
}
