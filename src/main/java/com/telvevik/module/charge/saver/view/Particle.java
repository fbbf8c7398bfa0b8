/*
 * Models one animated dot drawn as a filled, anti-aliased circle. A spawn method places it and
 * randomizes its radius limit, alpha and wobble; update advances it one frame; isOutOfBounds tests
 * it against screen-derived limits; draw paints it. Each spawn resets the radius to 1, and log(1)
 * is zero, so the first update moves the dot only by its drift.
 */
package com.telvevik.module.charge.saver.view;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Particle {
    private float posX;
    private float posY;
    public boolean finished = false;
    private float radius;
    private float maxRadius;
    private Paint paint = new Paint();

    private int frame;
    private double amplitude;
    private double frequency;
    private double drift;

    /**
     * Returns an int in [min, max) as a ceiling of up to 1000000 taken modulo the span, plus min;
     * randomRange(0, 21) gives 0 to 20. When min equals max, the double remainder is NaN, which
     * casts to 0, so min is returned.
     */
    public static int randomRange(int min , int max){

        return (int)(Math.ceil(Math.random()*1000000) % (max - min)) + min;
    }

    public Particle(int mScreenWidth ,int mScreenHeight,int mMovingDistance,int color, boolean newWithPostion){
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Both branches use the left-side variant of their spawn method.
        if(newWithPostion){
            spawnAt(true,mScreenWidth,mScreenHeight,mMovingDistance);
        }else{
            respawn(true,mScreenWidth,mScreenHeight,mMovingDistance);
        }
    }

    public void respawn(boolean isLeftSide,int mScreenWidth ,int mScreenHeight,int mMovingDistance) {
        if(isLeftSide){
            posY = randomRange(mMovingDistance, mScreenHeight) ;
        }else{
            // Sets y to the bottom edge, jittered by -10 to +10.
            posY = randomRange(0, 21) - 10 + mScreenHeight;
        }
        posX = randomRange(0, mScreenWidth);
        radius = 1;
        maxRadius = randomRange(3, 10);
        paint.setAlpha(randomRange(100, 250));
        finished = false;

        frame = 0;
        amplitude = 3 * Math.random();
        frequency = 2 * Math.random();
        drift = Math.random() - 0.5;
    }

    public void spawnAt(boolean isLeftSide,int mScreenWidth ,int mScreenHeight,int mMovingDistance) {
        if(isLeftSide){
            // The left-side variant pins x to the screen width exactly; the other variant jitters
            // x by up to 10 either way.
            posX = mScreenWidth;
        }else{
            posX = randomRange(0, 21) - 10 + mScreenWidth;
        }
        posY = mScreenHeight/2;
        radius = 1;
        maxRadius = randomRange(8, 10);
        paint.setAlpha(randomRange(100, 250));
        finished = false;

        frame = 0;
        amplitude = 3 * Math.random();
        frequency = 5 * Math.random();
        drift = Math.random() - 0.5;
    }

    public void update(int FPS, float deltaTime) {
        //更新分子的坐标和半径
        posX += 1 * Math.log(radius);
        // The sine phase grows with the frame count, log(radius) and the random frequency; frame
        // is post-incremented here, and drift adds a constant vertical creep.
        posY -= amplitude * Math.sin(1 * Math.log(radius) * frame++ * frequency) + drift;

        if(radius < maxRadius){
            // Growth slows as the radius rises: with FPS 60 and maxRadius 8, radius 1 becomes 1 +
            // 8/2 = 5, then 5 + 8/10 = 5.8.
            radius += maxRadius / (FPS / 30.0F * radius);
            if(radius > maxRadius){
                radius = maxRadius;//分子半径不能大于分子半径最大值
            }

        }
    }

    public boolean isOutOfBounds(int mScreenWidth ,int mScreenHeight,int mMovingDistance) {
        return posX + radius <= -20 ||
                posX - radius >= mScreenWidth + mMovingDistance- 120 ||
                posY + radius <= 65||
                posY - radius >= mScreenHeight -65||
                posX - radius >= mMovingDistance;
    }


    public void draw(Canvas canvas) {
        canvas.drawCircle(posX, posY, radius, paint);
    }
}
