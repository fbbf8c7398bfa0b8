// Stand-in for com.tween.module.tweenengine.Tween, the Universal Tween Engine's tween under a renamed
// package: a thin wrapper around aurelienribon.tweenengine.Tween (org.mini2Dx:universal-tween-engine).
// Callers use the engine's names and their renamed aliases: registerAccessor/a, to/a, target/a,
// ease/a, delay/a, start/a.
package com.tween.module.tweenengine;

import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenEquation;

public class Tween {

    static {
        // The app's accessor tweens four values at once (x, y, scale, alpha); the engine allows 3.
        aurelienribon.tweenengine.Tween.setCombinedAttributesLimit(4);
    }

    private final aurelienribon.tweenengine.Tween tween;

    private Tween(aurelienribon.tweenengine.Tween tween) {
        this.tween = tween;
    }

    public static void registerAccessor(Class<?> someClass, final d accessor) {
        aurelienribon.tweenengine.Tween.registerAccessor(someClass, new TweenAccessor<Object>() {
            @Override
            public int getValues(Object target, int tweenType, float[] returnValues) {
                return accessor.b(target, tweenType, returnValues);
            }

            @Override
            public void setValues(Object target, int tweenType, float[] newValues) {
                accessor.a(target, tweenType, newValues);
            }
        });
    }

    public static void a(Class<?> someClass, d accessor) {
        registerAccessor(someClass, accessor);
    }

    public static Tween to(Object target, int tweenType, float duration) {
        return new Tween(aurelienribon.tweenengine.Tween.to(target, tweenType, duration));
    }

    public static Tween a(Object target, int tweenType, float duration) {
        return to(target, tweenType, duration);
    }

    public Tween target(float... targetValues) {
        tween.target(targetValues);
        return this;
    }

    public Tween a(float... targetValues) {
        return target(targetValues);
    }

    public Tween ease(TweenEquation easeEquation) {
        tween.ease(easeEquation);
        return this;
    }

    public Tween a(TweenEquation easeEquation) {
        return ease(easeEquation);
    }

    public Tween delay(float delay) {
        tween.delay(delay);
        return this;
    }

    public Tween a(float delay) {
        return delay(delay);
    }

    public Tween start(TweenManager manager) {
        tween.start(manager.manager);
        return this;
    }

    public Tween a(TweenManager manager) {
        return start(manager);
    }
}
