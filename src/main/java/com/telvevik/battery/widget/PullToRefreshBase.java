/*
 * Wraps a scrolling view in a vertical layout with a hidden progress bar below it, and turns a
 * drag past the wrapped view's edge into a refresh request. onInterceptTouchEvent watches the
 * wrapped view's touches and takes over once the finger has moved past the touch slop in the
 * mode's direction while that view cannot scroll further. onTouchEvent then shifts the view by
 * half the pull and, on release, starts a refresh if the pull was long enough. The refreshing flag
 * is shared state: it blocks new pulls until onRefreshComplete() clears it.
 */
package com.telvevik.battery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Wraps a scrolling view. Dragging past its start or end edge (as the mode allows) by more than
 * the threshold and letting go shows the progress bar and calls the listener; onRefreshComplete()
 * ends the refresh. Children given in XML go into the wrapped view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END
    }

    /**
     * Told when the view is pulled from the start (down) or from the end (up).
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private T refreshableView;
    private ProgressBar footer;
    /**
     * Chooses both the edge that atEdge() checks and the sign of the pull, so it can be changed
     * between gestures.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    /**
     * Set on a started refresh and cleared only by onRefreshComplete(); while true no drag is
     * intercepted.
     */
    private boolean refreshing = false;
    private float downY;
    /**
     * Finger travel in the mode's direction, never negative while a drag is handled; reset on down
     * and on release.
     */
    private float pull;
    private int touchSlop;
    private int threshold;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp in pixels, e.g. 128 at density 2. The release check compares half the pull with
        // it, so the finger must travel more than 256 px there.
        threshold = (int) (64 * getResources().getDisplayMetrics().density);
        // This runs inside the super constructor chain, before a subclass's own fields are set, so
        // createRefreshableView may use only its arguments.
        refreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 lets the wrapped view take all the height the footer leaves;
        // super.addView skips the override below, which would otherwise push the view into itself.
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        footer = new ProgressBar(context);
        footer.setVisibility(GONE);
        LayoutParams footerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        footerParams.gravity = Gravity.CENTER_HORIZONTAL;
        super.addView(footer, -1, footerParams);
    }

    /**
     * Called once, from the constructor; the result must be a ViewGroup if the layout gives this
     * view XML children.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Null only while the constructor is still adding its own two views; later additions, such
        // as XML children inflated after construction, go into the wrapped view and lose their
        // index.
        if (refreshableView == null) {
            super.addView(child, index, params);
        } else {
            ((ViewGroup) refreshableView).addView(child, params);
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /**
     * Ends a refresh: hides the progress bar.
     */
    public void onRefreshComplete() {
        refreshing = false;
        footer.setVisibility(GONE);
    }

    private boolean atEdge() {
        // canScrollVertically(1) asks about scrolling further down, so PULL_FROM_END needs the
        // bottom and PULL_FROM_START the top.
        return mode == Mode.PULL_FROM_END ? !refreshableView.canScrollVertically(1)
                : !refreshableView.canScrollVertically(-1);
    }

    /**
     * Pull distance in the mode's direction: positive when dragging away from the edge.
     */
    private float pullDistance(MotionEvent event) {
        float dy = event.getY() - downY;
        // Example: down at y=100, now y=160 gives dy 60, a pull of 60 from the start but -60 from
        // the end, which never passes the slop test.
        return mode == Mode.PULL_FROM_END ? -dy : dy;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The child usually consumes the down event, so this is the start point the later
                // moves in onTouchEvent are measured from.
                downY = event.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true hands the rest of the gesture to onTouchEvent; a drag the wrong
                // way or one the wrapped view can still scroll stays with it.
                return pullDistance(event) > touchSlop && atEdge();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging back past the start point clamps at 0 instead of moving the view the
                // other way.
                pull = Math.max(0, pullDistance(event));
                refreshableView.setTranslationY((mode == Mode.PULL_FROM_END ? -pull : pull) / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                refreshableView.animate().translationY(0).start();
                // Example at threshold 128: a pull of 300 gives 150 and starts a refresh, one of
                // 250 gives 125 and only springs back. A cancel counts the same as a lift.
                if (pull / 2 > threshold && !refreshing && listener != null) {
                    refreshing = true;
                    footer.setVisibility(VISIBLE);
                    if (mode == Mode.PULL_FROM_END) {
                        listener.onPullUpToRefresh(this);
                    } else {
                        listener.onPullDownToRefresh(this);
                    }
                }
                pull = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
