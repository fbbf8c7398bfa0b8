// Stand-in for com.mingle.widget.a.a_2 of a circular-reveal backport library (com.mingle, renamed):
// the reveal animator. It wraps the platform Animator that com.mingle.b.c makes; a() starts it and
// a(b) tells the listener when it ends.
package com.mingle.widget.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class a_2 {

    private final Animator animator;

    public a_2(Animator animator) {
        this.animator = animator;
    }

    public void a(final b listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.a(a_2.this);
            }
        });
    }

    public void a() {
        animator.start();
    }
}
