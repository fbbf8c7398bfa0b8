// Stand-in for com.tween.module.tweenengine.d, the Universal Tween Engine's accessor interface under a
// renamed name: a(...) writes a target's tweened values (setValues), b(...) reads them and returns
// how many it wrote (getValues). Tween.registerAccessor hands it on to aurelienribon.tweenengine.
package com.tween.module.tweenengine;

public interface d {

    void a(Object target, int tweenType, float[] newValues);

    int b(Object target, int tweenType, float[] returnValues);
}
