/*
 * ImageView that loads the framework fade-in animation when constructed and guards drawing. Any
 * Exception or Error thrown by the ImageView's own onDraw is printed and swallowed, so a bad draw
 * leaves that frame without the image and does not crash the app.
 */
package com.telvevik.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class AnimationImageView extends ImageView {
    Animation fadeAnimation;

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFadeAnimation();
    }

    public AnimationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadFadeAnimation();
    }

    private void loadFadeAnimation() {
        // android.R.anim.fade_in is the framework's own resource, so no app resource is needed.
        fadeAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
}
