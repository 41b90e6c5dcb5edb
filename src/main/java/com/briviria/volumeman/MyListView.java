package com.briviria.volumeman;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures its height to fit all rows instead of being limited by the height its
 * parent offers.
 */
public final class MyListView extends ListView {

    public MyListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Measure with the largest allowed height so every item is laid out
        final int hSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size is shifted right by two because a MeasureSpec keeps the mode in its top two
        // bits, so only 30 bits hold the size.
        super.onMeasure(widthMeasureSpec, hSpec);
    }
}
