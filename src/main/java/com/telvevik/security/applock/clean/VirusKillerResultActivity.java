/*
 * Result screen that plays a heartbeat animation and, when it ends, posts VirusKillFinishedEvent
 * so the scan screen below closes. One second later it shows the native ad container and scrolls
 * to it unless that container was hidden. The rating view appears only when CommentHelper allows
 * it, and its three callbacks all hide it. Flags in the SDK extra data decide whether a native ad
 * and a full-screen ad are shown.
 */
package com.telvevik.security.applock.clean;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.android.client.AndroidSdk;
import com.telvevik.cleaner.myview.SlowScrollView;

import org.greenrobot.eventbus.EventBus;

import security.telvevik.com.commonlib.AppUtil;
import security.telvevik.com.commonlib.BaseActivity;
import security.telvevik.com.commonlib.CommentHelper;
import security.telvevik.com.commonlib.DefaultJson;
import security.telvevik.com.commonlib.FiveStarView;
import security.telvevik.com.commonlib.JsonHelper;

public class VirusKillerResultActivity extends BaseActivity implements View.OnClickListener,
        FiveStarView.FiveStarListener {
    FiveStarView ratingView;
    LinearLayout nativeAdContainer;
    SlowScrollView scrollView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d2);

        AndroidSdk.track("病毒查杀结果界面", "", "", 1);

        initViews();

        // The listener is set just after starting, which still works because the end callback
        // comes later.
        Animation heartbeatAnimation = AnimationUtils.loadAnimation(this, R.anim.af);
        getView(R.id.v0).startAnimation(heartbeatAnimation);
        heartbeatAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting here rather than in onCreate keeps the scan screen under this one until
                // the animation finishes.
                EventBus.getDefault().post(new VirusKillFinishedEvent());

                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // GONE is set only by showNativeAd when no ad view is available, so the
                        // reveal and scroll happen only when an ad was added.
                        if (nativeAdContainer.getVisibility() != View.GONE) {
                            nativeAdContainer.setVisibility(View.VISIBLE);
                            scrollView.slowScroll(2000);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // When checkComment returns false the rating view is hidden and no listener is attached.
        if (!CommentHelper.checkComment(this, "comment_virus_result")) {
            ratingView.setVisibility(View.GONE);
        } else {
            ratingView.setOnViewClickListener(this);
        }

        String extraData = AndroidSdk.getExtraData();
        DefaultJson json = JsonHelper.getInstance().fromJson(extraData, DefaultJson.class);

        // Each ad type is shown only when its flag equals exactly 1; any other value skips it.
        if (json.security_virus_native == 1) {
            showNativeAd();
        }

        if (json.security_virus_full == 1) {
            AndroidSdk.showFullAd("pause");
        }
    }

    private void initViews() {
        getView(R.id.v1).setOnClickListener(this);
        getView(R.id.v4).setOnClickListener(this);

        ratingView = (FiveStarView) getView(R.id.v3);
        nativeAdContainer = (LinearLayout) getView(R.id.fy);
        scrollView = (SlowScrollView) getView(R.id.dm);
    }

    private void showNativeAd() {
        if (AndroidSdk.hasNativeAd("virus_kill", 2)) {
            View view = AndroidSdk.peekNativeAdViewWithLayout("virus_kill", 2, R.layout.db, null);
            if (view != null) {
                // A view that still has a parent cannot be added elsewhere, since addView throws
                // IllegalStateException, so it is first detached from its old container.
                ViewParent parent = view.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();
                }

                nativeAdContainer.addView(view);
            } else {
                // Hiding the container here also stops the delayed reveal in onAnimationEnd.
                nativeAdContainer.setVisibility(View.GONE);
            }
        } else {
            nativeAdContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTucaoClick(FiveStarView view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Opens the store page for this app's own package, then hides the rating view like the other
     * two callbacks.
     */
    @Override
    public void onPraiseClick(FiveStarView view) {
        AppUtil.openStoreLink(this, getPackageName());
        view.setVisibility(View.GONE);
    }

    @Override
    public void onCancelClick(FiveStarView view) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both v1 and v4 close this screen.
        if (id == R.id.v1 || id == R.id.v4) {
            finish();
        }
    }
}
