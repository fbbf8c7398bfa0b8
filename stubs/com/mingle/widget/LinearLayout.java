// Stand-in for com.mingle.widget.LinearLayout of a circular-reveal backport library (com.mingle,
// renamed): a LinearLayout that can be revealed. On Android 5+ every view can, so it adds nothing.
package com.mingle.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout {

    public LinearLayout(Context context) {
        super(context);
    }

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
