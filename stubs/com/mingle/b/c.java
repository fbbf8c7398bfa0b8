// Stand-in for com.mingle.b.c of a circular-reveal backport library (com.mingle, renamed): makes the
// reveal animator for a view. It hands on to android.view.ViewAnimationUtils.createCircularReveal.
package com.mingle.b;

import android.view.View;
import android.view.ViewAnimationUtils;

import com.mingle.widget.a.a_2;

public class c {

    private final View view;

    public c(View view) {
        this.view = view;
    }

    /** Reveal centred on (centerX, centerY), its radius going from startRadius to endRadius. */
    public a_2 a(int centerX, int centerY, float startRadius, float endRadius) {
        return new a_2(ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius));
    }
}
