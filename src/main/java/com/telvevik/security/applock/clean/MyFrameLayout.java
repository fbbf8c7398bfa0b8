/*
 * Builds one ListView in code when the frame is inflated, adds it to fill the whole frame, and
 * hands it out through a getter so callers can give it an adapter and items.
 */
package com.telvevik.security.applock.clean;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Drawer panel: a FrameLayout that holds the function list.
 */
public class MyFrameLayout extends FrameLayout {
    private ListView listView;

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return listView;
    }
}
