/*
 * Shows the result screen after a cleaning or boost task: it fills a headline from size and count
 * extras, hides shortcuts according to the "from" extra, plays an entrance animation, and sends
 * taps on the shortcuts to other screens. The fields used in onCreate are assigned in initViews,
 * so that must have run before onCreate touches them. updateViewsTask and the animations all run
 * on the main-thread handler created in onCreate. The animation chain is a flip, then a shrink,
 * then a title slide, then a one-second wait that sets translateDone. The cooling path skips the
 * flip and the shrink. Each shortcut closes this screen through onBackPressed, which sets result
 * code 1 before finishing.
 */
package com.telvevik.cleaner.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.helper.AdHelper;
import com.telvevik.cleaner.myview.SlowScrollView;
import com.telvevik.manager.SecurityPatternActivity;
import com.telvevik.manager.profiles.ChannelInfo;
import com.telvevik.mcleaner.util.PrefUtil;
import com.telvevik.mcleaner.util.SizeFormatter;
import com.telvevik.module.charge.saver.Util.PreferenceHelper;

import security.telvevik.com.commonlib.AppUtil;
import security.telvevik.com.commonlib.CommentHelper;
import security.telvevik.com.commonlib.FiveStarView;

public class SuccessActivity extends BaseActivity {
	
	FrameLayout titleLeftLayout;
	TextView titleName;
	private Handler handler;
	SlowScrollView scrollView;
	LinearLayout powerButton;
	LinearLayout notifiButton;
	LinearLayout coolingButton;
	LinearLayout ramButton;
	LinearLayout junkButton;
	LinearLayout adNativeContainer;
	ImageView successProgress;
	FrameLayout successAnim;
	LinearLayout adSmallLayout;
	LinearLayout adTitleLayout;
	LinearLayout successTitle;
	FiveStarView fiveStarView;
	LinearLayout appLockButton;
	TextView applockNumText;
	TextView headLockText;
	LinearLayout chargingLayout;
	LinearLayout batterySaverLayout;
	LinearLayout virusLayout;
	
	TextView cleanTitleText;
	TextView cleanSizeText;
	TextView cleanUnitText;
	TextView cleanFromView;
	
	private String successTag = "ivy_success";
	private String successTagAlt = "ivy_success_2";
	/**
	 * Becomes true one second after the title slide ends; read with adLoaded to decide whether the
	 * native ad area is revealed.
	 */
	private boolean translateDone;
	/**
	 * Gates the ad reveal and slow scroll in showTitleAnimation; both flags must be true when the
	 * delayed runnable runs.
	 */
	private boolean adLoaded;
	/**
	 * Non-null once playSuccessAnimation has run; onStop cancels it and onRestart replays it.
	 */
	private AnimatorSet animatorSet;
	
	@Override
	protected void initViews() {
		super.initViews();
		// Every lookup is cast to a concrete widget type, so the layout ids must match these types
		// or a ClassCastException is thrown here.
		titleLeftLayout = (FrameLayout) this.findViewById(AppResources.IdRes.title_left);
		titleName = (TextView) this.findViewById(AppResources.IdRes.title_name);
		scrollView = (SlowScrollView) findViewById(AppResources.IdRes.scrollView);
		powerButton = (LinearLayout) findViewById(AppResources.IdRes.main_power_button);
		notifiButton = (LinearLayout) findViewById(AppResources.IdRes.main_notifi_button);
		coolingButton = (LinearLayout) findViewById(AppResources.IdRes.main_cooling_button);
		ramButton = (LinearLayout) findViewById(AppResources.IdRes.main_ram_button);
		junkButton = (LinearLayout) findViewById(AppResources.IdRes.main_junk_button);
		adNativeContainer = (LinearLayout) findViewById(AppResources.IdRes.ad_native_2);
		successProgress = (ImageView) findViewById(AppResources.IdRes.success_progress);
		successAnim = (FrameLayout) findViewById(AppResources.IdRes.success_dong);
		adTitleLayout = (LinearLayout) findViewById(AppResources.IdRes.ad_title);
		adSmallLayout = (LinearLayout) findViewById(AppResources.IdRes.ll_ad_xiao);
		successTitle = (LinearLayout) findViewById(AppResources.IdRes.success_title);
		fiveStarView = (FiveStarView) findViewById(AppResources.IdRes.five_star_view);
		appLockButton = (LinearLayout) findViewById(AppResources.IdRes.layout_app_lock);
		chargingLayout = (LinearLayout) findViewById(AppResources.IdRes.layout_charging);
		batterySaverLayout = (LinearLayout) findViewById(AppResources.IdRes.layout_battery_saver);
		applockNumText = (TextView) findViewById(AppResources.IdRes.applock_num);
		headLockText = (TextView) findViewById(AppResources.IdRes.head_lock);
		virusLayout = (LinearLayout) findViewById(AppResources.IdRes.layout_virus);
		
		cleanTitleText = (TextView) findViewById(AppResources.IdRes.success_clean_1);
		cleanSizeText = (TextView) findViewById(AppResources.IdRes.success_clean_size);
		cleanUnitText = (TextView) findViewById(AppResources.IdRes.success_clean_danwei);
		cleanFromView = (TextView) findViewById(AppResources.IdRes.success_clean_from);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.layout_success);
		Log.e("time",System.currentTimeMillis()+"==1");
		// Created before updateViewsTask is posted and before any animation, since all of them
		// post or delay work through it.
		handler = new Handler();
		// A non-null "name" extra overrides the default title string resource; an empty string
		// still counts as present and shows an empty title.
		if (getIntent().getStringExtra("name") != null) {
			titleName.setText(getIntent().getStringExtra("name"));
		} else {
			titleName.setText(AppResources.StringRes.success_title);
		}
		// Posted rather than run inline, so the texts and visibility are filled on the next
		// message-loop turn, after onCreate returns.
		handler.post(updateViewsTask);
		// The cooling entry hides the flip view and goes straight to the title slide. A
		// FULL_SUCCESS preference of 1 shows the full-screen ad first, as the flip's end callback
		// does on the other path.
		if (TextUtils.equals("cooling", getIntent().getStringExtra("from"))) {
			successAnim.setVisibility(View.INVISIBLE);
			if (PrefUtil.getInt(this, "FULL_SUCCESS", 0) == 1) {
				AndroidSdk.showFullAd("pause");
			}
			showTitleAnimation();
		} else {
			startSuccessAnimation();
		}
		bindClickListeners();
		if(PrefUtil.getInt(this, "FULL_SUCCESS", 0)!=1){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, 1000);
		}
		
	}
	
	private void bindClickListeners() {
		titleLeftLayout.setOnClickListener(clickHandler);
		powerButton.setOnClickListener(clickHandler);
		notifiButton.setOnClickListener(clickHandler);
		coolingButton.setOnClickListener(clickHandler);
		ramButton.setOnClickListener(clickHandler);
		junkButton.setOnClickListener(clickHandler);
		appLockButton.setOnClickListener(clickHandler);
		chargingLayout.setOnClickListener(clickHandler);
		batterySaverLayout.setOnClickListener(clickHandler);
		virusLayout.setOnClickListener(clickHandler);
		
		// The rating bar stays only if CommentHelper allows a prompt for the "comment_scan_result"
		// key. Every button of the bar hides it, and only the praise button opens the store page
		// for this package.
		if (!CommentHelper.checkComment(SuccessActivity.this, "comment_scan_result")) {
			fiveStarView.setVisibility(View.GONE);
		} else {
			fiveStarView.setOnViewClickListener(new FiveStarView.FiveStarListener() {
				@Override
				public void onTucaoClick(FiveStarView fiveStarView) {
					fiveStarView.setVisibility(View.GONE);
				}
				
				@Override
				public void onPraiseClick(FiveStarView fiveStarView) {
					fiveStarView.setVisibility(View.GONE);
					AppUtil.openStoreLink(SuccessActivity.this, getPackageName());
				}
				
				@Override
				public void onCancelClick(FiveStarView fiveStarView) {
					fiveStarView.setVisibility(View.GONE);
				}
			});
		}
	}
	
	private void startSuccessAnimation() {
		// Posting defers the animator start to a later message, after the content view from
		// onCreate is in place.
		handler.post(new Runnable() {
			@Override
			public void run() {
				playSuccessAnimation();
			}
		});
	}
	
	public void playSuccessAnimation() {
		// Overwrites the field on each call, so onStop always cancels the most recent set.
		animatorSet = new AnimatorSet();
		
		ObjectAnimator animX = ObjectAnimator.ofFloat(successAnim, "scaleX", 1f, 0f);
		animX.setDuration(600);
		ObjectAnimator animY = ObjectAnimator.ofFloat(successAnim, "scaleY", 1f, 0f);
		animY.setDuration(600);
		// A repeat count of 2 gives three turns of 800 ms, 2400 ms of flipping, before the 600 ms
		// scale-down. The whole set lasts about 3000 ms.
		ObjectAnimator yyy = ObjectAnimator.ofFloat(successAnim, View.ROTATION_Y, 0f, 360f);
		yyy.setDuration(800);
		yyy.setRepeatCount(2);
		
		animatorSet.setInterpolator(new LinearInterpolator());
		// after(yyy) puts the two scale animators, which run together, after the rotation
		// finishes.
		animatorSet.play(animX).with(animY).after(yyy);
		animatorSet.start();
		// The listener is added after start(); the end callback still arrives because the set runs
		// asynchronously on the main thread.
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				Log.e("adadad","succe====");
				if (PrefUtil.getInt(SuccessActivity.this, "FULL_SUCCESS", 0) == 1) {
					AndroidSdk.showFullAd("pause");
				}
				showTitleAnimation();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			
			}
		});
	}
	
	private void showTitleAnimation() {
		// The slide animation comes from the translate_success animation resource; the title is
		// made visible at the same time. onRestart reads this visibility to tell whether the flip
		// stage finished.
		Animation anim = AnimationUtils.loadAnimation(this, AppResources.AnimRes.translate_success);
		successTitle.startAnimation(anim);
		successTitle.setVisibility(View.VISIBLE);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The extra 1000 ms delay after the slide means the ad area and the auto-scroll
				// start at least one second after the title settles.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						translateDone = true;
						if (adLoaded) {
							adNativeContainer.setVisibility(View.VISIBLE);
							// Clears the scroll view's pause flag before slowScroll, so the 2000
							// argument takes effect on a running scroller.
							scrollView.paused = false;
							scrollView.slowScroll(2000);
						}
					}
				}, 1000);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			
			}
		});
	}
	
	/**
	 * Moves the view left by its own right coordinate in the parent, so its right edge ends at x =
	 * 0. For example, a view whose right edge is at 1080 slides from 0 to -1080 px in 600 ms. The
	 * caller's listener decides what happens at the end.
	 */
	public void slideOutView(View view, Animator.AnimatorListener listener) {
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", 0f, -view.getRight());
		objectAnimator.setInterpolator(new LinearInterpolator());
		objectAnimator.setDuration(600);
		objectAnimator.start();
		objectAnimator.addListener(listener);
	}
	
	View.OnClickListener clickHandler = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// One listener serves every shortcut, so each branch matches a view id and usually
			// opens a screen and then finishes this one.
			int id = v.getId();
			if (id == AppResources.IdRes.title_left) {
				onBackPressed();
			} else if (id == AppResources.IdRes.main_power_button) {
				// When the user came from the power screen, this button only closes the result
				// screen instead of opening DeepActivity again.
				if (TextUtils.equals("power", getIntent().getStringExtra("from"))) {
					onBackPressed();
				} else {
					AdHelper.trackEvent("完成页面", "点击进入深度清理", "", 1);
					openActivity(DeepActivity.class);
					onBackPressed();
				}
			} else if (id == AppResources.IdRes.main_junk_button) {
				AdHelper.trackEvent("完成页面", "点击进入垃圾清理", "", 1);
				
				openActivity(LajiFileActivity.class);
				
				onBackPressed();
				
			} else if (id == AppResources.IdRes.main_ram_button) {
				AdHelper.trackEvent("完成页面", "点击进入内存加速", "", 1);
				openActivity(NeicunAvtivity.class);
				onBackPressed();
			} else if (id == AppResources.IdRes.main_cooling_button) {
				AdHelper.trackEvent("完成页面", "点击进入降温页面", "", 1);
				openActivity(BatteryCoolingActivity.class);
				onBackPressed();
			} else if (id == AppResources.IdRes.main_notifi_button) {
				AdHelper.trackEvent("完成页面", "点击进入通知栏清理", "", 1);
				// The NOTIFI_CLEAN flag is written before either branch, whether or not
				// notification access is already granted.
				PrefUtil.putValue(SuccessActivity.this, "NOTIFI_CLEAN", true);
				// With access and KEY_NOTIFI both true, the settings screen opens; otherwise the
				// guide screen opens. KEY_NOTIFI defaults to true when unset.
				if (SizeFormatter.hasNotificationAccess(SuccessActivity.this)
						&& PrefUtil.getBoolean(SuccessActivity.this, "KEY_NOTIFI", true)) {
					Intent intent = new Intent(SuccessActivity.this, NotifiSettingActivity.class);
					startActivity(intent);
					onBackPressed();
				} else {
					Intent intent = new Intent(SuccessActivity.this, NotifiYindaoActivity.class);
					startActivity(intent);
					onBackPressed();
				}
			} else if (id == AppResources.IdRes.layout_app_lock) {
				openActivity(SecurityPatternActivity.class);
				onBackPressed();
			} else if (id == AppResources.IdRes.layout_charging) {
				// The charging card is not replaced by a screen: it slides out and is set to GONE
				// when the slide ends. Saving _ChargeSaver_ as true keeps it hidden the next time
				// updateViewsTask runs.
				slideOutView(chargingLayout, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						chargingLayout.setVisibility(View.GONE);
					}
				});
				PreferenceHelper.setBoolean(SuccessActivity.this, "_ChargeSaver_", true);
			} else if (id == AppResources.IdRes.layout_battery_saver) {
				// These two entries start activities by action string, not by class, so they
				// resolve through intent filters declared elsewhere.
				startActivity(new Intent("com.telvevik.security.applock.clean.battery"));
				onBackPressed();
			} else if (id == AppResources.IdRes.layout_virus) {
				startActivity(new Intent("com.telvevik.VirusKillerActivity"));
				onBackPressed();
			}
		}
	};
	
	Runnable updateViewsTask = new Runnable() {
		@Override
		public void run() {
			// && binds tighter than ||, so this reads as (Lollipop or later AND access not
			// granted) OR no app-lock password. No password switches the texts on any API level.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !AppUtil.isOpAllowed(SuccessActivity.this) || TextUtils.equals(ChannelInfo.getPattern(), "")) {
				applockNumText.setText(AppResources.StringRes.scan_new_app);
				headLockText.setText(AppResources.StringRes.head_boot);
			}
			// The notification shortcut is hidden when the same two conditions hold that would
			// send a tap straight to the settings screen.
			if (SizeFormatter.hasNotificationAccess(SuccessActivity.this) && PrefUtil.getBoolean(SuccessActivity.this, "KEY_NOTIFI", true)) {
				notifiButton.setVisibility(View.GONE);
			}
			if (PreferenceHelper.getBoolean(SuccessActivity.this, "_ChargeSaver_")) {
				chargingLayout.setVisibility(View.GONE);
			}
			
			// Each known "from" value hides the shortcuts for the task just done. For example,
			// "cooling" hides the power and cooling buttons, while "power" and "GBoost" both hide
			// power and notification. An unknown or missing value hides nothing here.
			if (TextUtils.equals("ramSpeed", getIntent().getStringExtra("from"))) {
				junkButton.setVisibility(View.GONE);
				batterySaverLayout.setVisibility(View.GONE);
			} else if (TextUtils.equals("junkClean", getIntent().getStringExtra("from"))) {
				junkButton.setVisibility(View.GONE);
				virusLayout.setVisibility(View.GONE);
			} else if (TextUtils.equals("cooling", getIntent().getStringExtra("from"))) {
				powerButton.setVisibility(View.GONE);
				coolingButton.setVisibility(View.GONE);
			} else if (TextUtils.equals("power", getIntent().getStringExtra("from")) || TextUtils.equals("GBoost", getIntent().getStringExtra("from"))) {
				powerButton.setVisibility(View.GONE);
				notifiButton.setVisibility(View.GONE);
			} else if (TextUtils.equals("battery", getIntent().getStringExtra("from"))) {
				batterySaverLayout.setVisibility(View.GONE);
				powerButton.setVisibility(View.GONE);
			} else if (TextUtils.equals("virus", getIntent().getStringExtra("from"))) {
				virusLayout.setVisibility(View.GONE);
				powerButton.setVisibility(View.GONE);
			}
			
			// Extras are checked in a fixed order: sizeR, sizeJ, sizeB, count, num, wendu. The
			// first positive one wins, and missing extras read as 0.
			long sizeR = getIntent().getLongExtra("sizeR", 0);
			long sizeJ = getIntent().getLongExtra("sizeJ", 0);
			
			int sizeB = getIntent().getIntExtra("sizeB", 0);
			int sizeC = getIntent().getIntExtra("count", 0);
			int sizeA = getIntent().getIntExtra("num", 0);
			int sizeD = getIntent().getIntExtra("wendu", 0);
			
			// For example, sizeR = 0 and sizeJ > 0 shows the junk size split into number and unit
			// by SizeFormatter, with the success_title_1 source line. With only count = 12, it
			// shows "12", an empty unit, and success_title_3.
			if (sizeR > 0) {
				cleanTitleText.setText(AppResources.StringRes.success_title_4);
				cleanSizeText.setText(SizeFormatter.formatSize(sizeR, false));
				cleanUnitText.setText(SizeFormatter.getUnit(sizeR));
				cleanFromView.setText(AppResources.StringRes.success_title_2);
			} else if (sizeJ > 0) {
				cleanTitleText.setText(AppResources.StringRes.success_title_4);
				cleanSizeText.setText(SizeFormatter.formatSize(sizeJ, false));
				cleanUnitText.setText(SizeFormatter.getUnit(sizeJ));
				cleanFromView.setText(AppResources.StringRes.success_title_1);
			} else if (sizeB > 0) {
				cleanTitleText.setText(AppResources.StringRes.success_title_4);
				cleanSizeText.setText("" + sizeB);
				cleanUnitText.setText("");
				cleanFromView.setText(AppResources.StringRes.success_title_3);
			} else if (sizeC > 0) {
				cleanTitleText.setText(AppResources.StringRes.success_title_4);
				cleanSizeText.setText("" + sizeC);
				cleanUnitText.setText("");
				cleanFromView.setText(AppResources.StringRes.success_title_3);
			} else if (sizeA > 0) {
				cleanTitleText.setText(AppResources.StringRes.success_title_4);
				cleanSizeText.setText("" + sizeA);
				cleanUnitText.setText("");
				cleanFromView.setText(AppResources.StringRes.success_title_5);
			} else if (sizeD > 0) {
				cleanTitleText.setText(AppResources.StringRes.success_title_6);
				cleanSizeText.setText("" + sizeD);
				cleanUnitText.setText("℃");
				cleanFromView.setText("");
			} else {
				cleanTitleText.setText(AppResources.StringRes.success_title_7);
				cleanSizeText.setText("");
				cleanUnitText.setText("");
				cleanFromView.setText("");
			}
			
			// Below KitKat the notification shortcut is always hidden. On KitKat and later it is
			// hidden only when NOTIFI_KAIGUAN holds a value other than 1, its default.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

				if (PrefUtil.getInt(SuccessActivity.this, "NOTIFI_KAIGUAN", 1) != 1) {
					notifiButton.setVisibility(View.GONE);
				}
			}else{
				notifiButton.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 100 is handled. Granted access stores KEY_NOTIFI as true and opens the
		// settings screen, denied access opens the guide, and the screen closes either way.
		if (requestCode == 100) {
			if (SizeFormatter.hasNotificationAccess(this)) {
				PrefUtil.putValue(this, "KEY_NOTIFI", true);
				startActivity(new Intent(this, NotifiSettingActivity.class));
			} else {
				startActivity(new Intent(this, NotifiYindaoActivity.class));
			}
			onBackPressed();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Every exit path runs through here, so the calling screen always receives result code 1.
		setResult(1);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Called on each resume so the AndroidSdk client sees the screen come to the foreground.
		AndroidSdk.onResumeWithoutTransition(this);
		Log.e("time",System.currentTimeMillis()+"==2");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Coming back to a flip that onStop cancelled plays it again, so the title still follows.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// A visible title means the flip had already finished and the slide had started, so no
		// replay is needed.
		if (animatorSet != null && successTitle.getVisibility() != View.VISIBLE) {
			playSuccessAnimation();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Listeners are removed before cancel() so that the end callback does not fire on a
		// stopped screen; onRestart plays the flip again.
		if (animatorSet != null) {
			animatorSet.removeAllListeners();
			animatorSet.cancel();
		}
		// Removes only a pending updateViewsTask; delayed runnables posted by the animations stay
		// queued.
		if (handler != null) {
			handler.removeCallbacks(updateViewsTask);
		}
	}
}
