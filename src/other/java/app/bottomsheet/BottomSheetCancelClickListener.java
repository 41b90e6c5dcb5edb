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
       // Clicks do nothing unless the dialog's i flag is set and the dialog is still showing.
       if (dialog.i && dialog.isShowing()) {
           // The theme attribute is read once and cached in j, with k marking that the cache is
           // filled.
           if (!dialog.k) {
               TypedArray cancelOnTouchArray = dialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
               // Defaults to true when the theme does not define the attribute.
               dialog.j = cancelOnTouchArray.getBoolean(0, true);
               // TypedArray instances are pooled, so they must be recycled after reading.
               cancelOnTouchArray.recycle();
               dialog.k = true;
           }
           if (dialog.j) dialog.cancel();
       }
    }

}
