/*
 * Image button that remembers the last visibility set through the public setter, while internal
 * callers can change what is shown without overwriting that remembered value.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.widget.ImageButton;

/** @noinspection RedundantSuppression*/
@SuppressLint("AppCompatCustomView")
public class UserVisibilityImageButton extends ImageButton {

	/**
	 * Starts at 0, which equals View.VISIBLE, until a user-set visibility arrives.
	 */
	public int userSetVisibility;

	/**
	 * Pass false to hide or show the button for internal reasons without touching
	 * userSetVisibility.
	 */
	public final void setVisibilityInternal(int visibility, boolean isUserSet) {
		super.setVisibility(visibility);
		if(isUserSet) userSetVisibility = visibility;
	}

	public final int getUserSetVisibility() {
		return userSetVisibility;
	}

	@Override
	public void setVisibility(int visibility) {
		setVisibilityInternal(visibility, true);
	}

	protected UserVisibilityImageButton() {
		super(null);
	}
}
