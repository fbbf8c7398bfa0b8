// Stand-in for com.uuzuche.lib_zxing.activity.CaptureFragment, the capture fragment of the ZXing
// scanner library (com.uuzuche.lib_zxing). The camera preview is a device, so this fragment only
// shows the layout that CodeUtils.setFragmentArgs put into its arguments and keeps the callback it
// is given; no live frame ever reaches it.
package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CaptureFragment extends Fragment {

    CodeUtils.AnalyzeCallback analyzeCallback;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null || args.getInt(CodeUtils.LAYOUT_ID) == 0) {
            return null;
        }
        return inflater.inflate(args.getInt(CodeUtils.LAYOUT_ID), container, false);
    }
}
