/*
 * A grid layout manager that keeps GridLayoutManager's layout but turns off vertical scrolling.
 */
package com.telvevik.cleaner.myview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class MyGridLayoutManager extends GridLayoutManager {

    private boolean verticalScrollEnabled = false;

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public MyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public MyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollVertically() {
        // verticalScrollEnabled is private, starts false and is never set here, so this returns
        // false and the list won't scroll vertically even when its items overflow.
        return verticalScrollEnabled && super.canScrollVertically();
    }
}
