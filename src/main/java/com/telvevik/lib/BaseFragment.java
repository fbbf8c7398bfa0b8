/*
 * Fragment base that sends onCreate to one of two hooks: onRestoreState when recreated with saved
 * state, otherwise onArgumentsReceived when arguments exist.
 */
package com.telvevik.lib;

import android.app.Fragment;
import android.os.Bundle;

public class BaseFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins, so arguments are not delivered again when the fragment is recreated.
        if (savedInstanceState != null)
            onRestoreState(savedInstanceState);
        else if  (getArguments() != null)
            onArgumentsReceived(getArguments());
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }

    protected void onArgumentsReceived(Bundle arguments) {
    }
}
