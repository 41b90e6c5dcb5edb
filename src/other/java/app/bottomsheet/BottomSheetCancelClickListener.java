package app.bottomsheet;

import android.content.res.TypedArray;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class BottomSheetCancelClickListener implements View.OnClickListener {

    public final BottomSheetDialog dialog;

    public BottomSheetCancelClickListener(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
       // Clicks do nothing unless the dialog is cancelable and still showing.
       if (dialog.cancelable && dialog.isShowing()) {
           // The theme attribute is read once and cached in canceledOnTouchOutside, with
           // canceledOnTouchOutsideSet marking that the cache is filled.
           if (!dialog.canceledOnTouchOutsideSet) {
               TypedArray cancelOnTouchArray = dialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
               // Defaults to true when the theme does not define the attribute.
               dialog.canceledOnTouchOutside = cancelOnTouchArray.getBoolean(0, true);
               // TypedArray instances are pooled, so they must be recycled after reading.
               cancelOnTouchArray.recycle();
               dialog.canceledOnTouchOutsideSet = true;
           }
           if (dialog.canceledOnTouchOutside) dialog.cancel();
       }
    }

}
