// Stand-in for com.uuzuche.lib_zxing.activity.a_2, the capture fragment of the ZXing scanner library
// (com.uuzuche.lib_zxing, renamed). The camera preview is a device, so this fragment only shows the
// layout that b.a(fragment, layoutId) put into its arguments and keeps the callback it is given;
// no live frame ever reaches it.
package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class a_2 extends Fragment {

    static final String LAYOUT_ID = "layout_id";

    b.a_2 callback;

    public void a(b.a_2 callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null || args.getInt(LAYOUT_ID) == 0) {
            return null;
        }
        return inflater.inflate(args.getInt(LAYOUT_ID), container, false);
    }
}
