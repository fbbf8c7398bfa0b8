// Stand-in for com.mingle.widget.a.b of a circular-reveal backport library (com.mingle, renamed): the
// listener adapter of the reveal animator; callers override a(a_2), called when the reveal ends.
package com.mingle.widget.a;

public class b {

    public void a(a_2 animator) {
    }
}
