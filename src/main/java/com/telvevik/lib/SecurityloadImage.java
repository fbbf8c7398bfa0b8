/*
 * ImageView that shows a bitmap from GalleryCache by url. On a cache miss, when asked to, it
 * queues itself with the ImageLoader singleton as a LoadListener. The loader later calls
 * onBitmapLoaded, which moves to the UI thread through App.runOnUiThread, sets the bitmap if it is
 * usable and plays a fade-in. Drawing exceptions are printed and swallowed.
 */
package com.telvevik.lib;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.telvevik.manager.App;
import com.telvevik.manager.lib.io.GalleryCache;
import com.telvevik.manager.lib.io.ImageLoader;
import com.privacy.lock.R;

public class SecurityloadImage extends ImageView implements ImageLoader.LoadListener{
    Animation fadeAnimation;
    String url;
    long idLong;
    int fileType;

    public SecurityloadImage(Context context) {
        super(context);
        initFadeAnimation();
    }

    public SecurityloadImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFadeAnimation();
    }

    public SecurityloadImage(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFadeAnimation();
    }

    private void initFadeAnimation() {
        fadeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_in);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SecurityloadImage(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFadeAnimation();
    }
    public void loadImage(String url, boolean isUpate)
    {
        // url is stored first so that getUrl gives the loader the address of the request being
        // queued.
        this.url = url;
        Bitmap bt = GalleryCache.getCachedBitmap(url);
        // Setting the cached bitmap even when it is null clears any image from an earlier url, so
        // a reused view stays empty until its own load finishes.
        setImageBitmap(bt);
        // With isUpate false only the cache result is shown and nothing is queued.
        if(bt == null && isUpate){
            ImageLoader.getInstance().addTask(this);
        }
    }
    @Override
    protected void onDraw(@NonNull Canvas canvas)
    {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    public Point getSize() {
        // Reports a fixed 114 by 96 size whatever the view's measured size.
        return new Point(114, 96);
    }

    public int getFileType() {
        return fileType;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bt)
    {
        App.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // The check covers only setImageBitmap; the fade-in still starts when the bitmap
                // is null or recycled.
                if(bt != null && !bt.isRecycled()) 
                SecurityloadImage.this.setImageBitmap(bt);
                SecurityloadImage.this.startAnimation(fadeAnimation);
            }
        });
    }

    public long getIdLong() {
        return  idLong;
    }
}
