// Stand-in for com.tween.module.tweenengine.g, the Universal Tween Engine's holder of easing equations
// under a renamed name. Only b_3 is used; it is a plain ease-out from the real library
// (org.mini2Dx:universal-tween-engine).
package com.tween.module.tweenengine;

import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenEquations;

public class g {

    public static final TweenEquation b_3 = TweenEquations.easeOutQuad;
}
