// Stand-in for com.tween.module.tweenengine.TweenManager, the Universal Tween Engine's manager under a
// renamed package: a thin wrapper around aurelienribon.tweenengine.TweenManager
// (org.mini2Dx:universal-tween-engine). update(float) and its renamed alias a(float) advance every
// started tween by the given time.
package com.tween.module.tweenengine;

public class TweenManager {

    final aurelienribon.tweenengine.TweenManager manager = new aurelienribon.tweenengine.TweenManager();

    public void update(float delta) {
        manager.update(delta);
    }

    public void a(float delta) {
        update(delta);
    }
}
