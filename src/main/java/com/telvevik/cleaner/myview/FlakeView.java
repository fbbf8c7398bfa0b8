/*
 * Animates a field of rotating bitmaps that fall down the view and re-enter from the top. A
 * ValueAnimator update listener advances each flake's position and angle by elapsed time and then
 * invalidates the view. onDraw paints each flake through one shared Matrix, and flakes and
 * flakeCount are the state both read. setBitmap may swap in up to six app icons before addFlakes
 * creates flakes from them. A size change clears all flakes and restarts the animator, so flakes
 * added before the first layout are discarded.
 */
package com.telvevik.cleaner.myview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;

import com.telvevik.cleaner.R;
import com.telvevik.mcleaner.util.AppIconProvider;
import com.telvevik.mcleaner.entity.JunkInfo;

import java.util.ArrayList;
import java.util.List;

public class FlakeView extends View {

    int flakeCount = 0;
    /**
     * Only the first flakeCount entries are animated and drawn, so the list and the count must
     * stay in step.
     */
    ArrayList<Droplet> flakes = new ArrayList<Droplet>();
    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    long lastFrameTime;

    int frameCount = 0;
    long startTime;
    float fps = 0;

    Matrix matrix = new Matrix();
    String fpsText = "";
    String statusText = "";

    /**
     * All seven bitmaps start as the same drawable, and setBitmap may replace the first six with
     * app icons.
     */
    Bitmap flakeBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.clean_flake);
    Bitmap flakeBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.clean_flake);
    Bitmap flakeBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.clean_flake);
    Bitmap flakeBitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.clean_flake);
    Bitmap flakeBitmap5 = BitmapFactory.decodeResource(getResources(), R.drawable.clean_flake);
    Bitmap flakeBitmap6 = BitmapFactory.decodeResource(getResources(), R.drawable.clean_flake);
    Bitmap flakeBitmapDefault = BitmapFactory.decodeResource(getResources(), R.drawable.clean_flake);


    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);



    //默认六个
    public void setBitmap(List<JunkInfo> process) {
        // Assignments run in order, so a failure stops at that slot. A list of three entries
        // updates bitmaps 1 to 3, then the get(3) exception leaves 4 to 6 as the default flake. An
        // icon that is not a BitmapDrawable stops it the same way.
        try {
            flakeBitmap1 = ((BitmapDrawable) AppIconProvider.getInstance(mContext).getAppIcon(process.get(0).packageName)).getBitmap();
            flakeBitmap2 = ((BitmapDrawable) AppIconProvider.getInstance(mContext).getAppIcon(process.get(1).packageName)).getBitmap();
            flakeBitmap3 = ((BitmapDrawable) AppIconProvider.getInstance(mContext).getAppIcon(process.get(2).packageName)).getBitmap();
            flakeBitmap4 = ((BitmapDrawable) AppIconProvider.getInstance(mContext).getAppIcon(process.get(3).packageName)).getBitmap();
            flakeBitmap5 = ((BitmapDrawable) AppIconProvider.getInstance(mContext).getAppIcon(process.get(4).packageName)).getBitmap();
            flakeBitmap6 = ((BitmapDrawable) AppIconProvider.getInstance(mContext).getAppIcon(process.get(5).packageName)).getBitmap();
        } catch (Exception e) {
        }

    }

    public FlakeView(Context context) {
        super(context);

        paint.setColor(Color.WHITE);
        paint.setTextSize(24);



        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long currentTime = System.currentTimeMillis();
                // Elapsed milliseconds in units of 400 ms: a 16 ms frame gives 0.04, so speed and
                // rotationSpeed are amounts per 400 ms.
                float deltaTime = (currentTime - lastFrameTime) / 400f;
                lastFrameTime = currentTime;
                for (int i = 0; i < flakeCount; ++i) {
                    Droplet drop = flakes.get(i);
                    drop.y += drop.speed*deltaTime;
                    // A flake past the bottom edge restarts one bitmap height above the top, so it
                    // slides back in from out of view.
                    if (drop.y > getHeight()) {
                        drop.y = 0 - drop.height;
                    }
                    drop.rotation += drop.rotationSpeed * deltaTime;
                }
                invalidate();
            }
        });
         animator.setDuration(7000);
    }


    public int getNumFlakes() {
        // Reports at most 50 even when more flakes exist.
        return flakeCount<=50?flakeCount:50;
    }

    public void addFlakes(int howMany) {
        // The cap is tested only before the batch, so 48 flakes plus a batch of 10 gives 58.
        if (flakeCount<=50){
            for (int i = 0; i < howMany; ++i) {
                // The index within this batch picks the bitmap. The first six of each batch use
                // the six slots in order, and the rest use the default flake, which is created
                // without a context.
                if (i==0)
                    flakes.add(Droplet.create(getWidth(), flakeBitmap1, mContext));
                else if(i==1)
                    flakes.add(Droplet.create(getWidth(), flakeBitmap2, mContext));
                else if(i==2)
                    flakes.add(Droplet.create(getWidth(), flakeBitmap3, mContext));
                else if(i==3)
                    flakes.add(Droplet.create(getWidth(), flakeBitmap4, mContext));
                else if(i==4)
                    flakes.add(Droplet.create(getWidth(), flakeBitmap5, mContext));
                else if(i==5)
                    flakes.add(Droplet.create(getWidth(), flakeBitmap6, mContext));
                else
                    flakes.add(Droplet.create(getWidth(), flakeBitmapDefault));
            }
            setNumFlakes(flakeCount + howMany);
        }

    }

    private void setNumFlakes(int howMany) {
        flakeCount = howMany;
        statusText = "numFlakes: " + flakeCount;
    }

    public void removeFlakes(int howMany) {

        for (int i=0; i<howMany; ++i) {
            // Removes from the end of the list, latest-added first.
            int removeAt = flakeCount-i-1;
            if (removeAt<0 || removeAt>=flakeCount)
                return;
            flakes.remove(removeAt);
        }
        setNumFlakes(flakeCount - howMany);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // do any initial setup after we know the width and height
        flakes.clear();
        flakeCount = 0;


        addFlakes(0);
        animator.cancel();
        // Resetting both clocks keeps the first frame's delta small, instead of spanning the time
        // since the last run.
        lastFrameTime = startTime = System.currentTimeMillis();
        frameCount = 0;
        animator.start();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i=0; i<flakeCount; ++i) {
            Droplet drop = flakes.get(i);
            // Shift the bitmap's centre to the origin, rotate about it, then move it so its
            // unrotated top-left sits at (x, y).
            matrix.setTranslate(-drop.width/2, -drop.height/2);
            matrix.postRotate(drop.rotation);
            matrix.postTranslate(drop.x+drop.width/2, drop.y+drop.height/2);
            canvas.drawBitmap(drop.bitmap, matrix, null);
        }

        ++frameCount;
        long now = System.currentTimeMillis();
        long delta = now - startTime;
        if (delta > 400) {
            // Frames per 400 ms window, not per second: 12 frames over 500 ms give 12 / 1.25 =
            // 9.6.
            fps = frameCount / (delta / 400f);
            fpsText = "fps: " + fps;
            startTime = now;
            frameCount = 0;
        }
    }

    public void stopAnimation(){
        try
        {
            // Cancelling stops further update callbacks, so the flakes freeze where they are; any
            // exception is logged and printed.
            animator.cancel();
        }catch (Exception e){
            Log.e("MyTest","ERROR");
            e.printStackTrace();
        }

    }
}
