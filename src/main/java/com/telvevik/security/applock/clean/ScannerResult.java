/*
 * Shows a security scan: a timed spinner, ripple and scan-label animation, then a list of items to
 * fix, with a colour and a notification that depend on how many problems were found. onCreate
 * binds the views, sizes the status-bar spacer, inserts a native ad if one is ready and starts the
 * scan animation; when that animation set ends, the scrolling results play their entrance
 * animation. Each onResume rebuilds visibleItems from JunkManager sizes, the app usage list and
 * the cleaned flags that onActivityResult sets, then derives resultState and animates the header,
 * footer and button colours. The clean button saves preferences, runs the JunkManager clean calls
 * on a background thread and slides the items out one at a time from last to first through
 * HideAndAdvanceListener, which ends in the blue state. onPause unregisters the battery receiver
 * and posts resultState on EventBus.
 */
package com.telvevik.security.applock.clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.telvevik.battery.BatteryCleanActivity;
import com.telvevik.battery.stats.AppEntry;
import com.telvevik.battery.widgets.AppUsageLoader;
import com.telvevik.cleaner.activity.BatteryCoolingActivity;
import com.telvevik.cleaner.activity.LajiFileActivity;
import com.telvevik.cleaner.activity.NeicunAvtivity;
import com.telvevik.manager.SecurityPatternActivity;
import com.telvevik.manager.profiles.ChannelInfo;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.manager.JunkManager;
import com.telvevik.module.charge.saver.Util.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import security.telvevik.com.commonlib.AppUtil;
import security.telvevik.com.commonlib.BaseActivity;
import security.telvevik.com.commonlib.CommentHelper;
import security.telvevik.com.commonlib.FiveStarView;
import security.telvevik.com.commonlib.PreferenceStore;
import security.telvevik.com.commonlib.notification.IntHolder;
import security.telvevik.com.commonlib.notification.SecurityNotification;

/**
 * Handles clicks for its own item views and buttons, and the three button callbacks of the rating
 * view.
 */
public class ScannerResult extends BaseActivity implements View.OnClickListener, FiveStarView.FiveStarListener {

	TextView headlineText;
	TextView detailText;
	private Button cleanButton;
	private View resultContainer, coolingItemView, ramItemView, junkItemView, batteryItemView, alertView, adView, headerBackground, statusBarSpacer,
			footerBackground, chargeSaverItemView;
	private NestedScrollView scrollView;
	/**
	 * 0 is red, 1 orange and 2 blue. It keeps the value 1 until the first onResume sets it, and
	 * onPause posts the current value.
	 */
	public int resultState = 1;
	/**
	 * Set by onActivityResult on RESULT_OK, and all three set by the last step of a full clean.
	 * While a flag is set, onResume slides that item out instead of checking its size again.
	 */
	private boolean batteryCleaned = false, ramCleaned = false, junkCleaned = false;
	/**
	 * currentColor is the start colour of the next background transition. It is reassigned to each
	 * target right after the transition starts, so the next transition begins from the last
	 * target.
	 */
	private int contentWidth, currentColor = Color.parseColor("#0977ff");
	private Handler handler;
	private float scaleFactor = 1.4f;
	private ImageView spinnerIconOuter, spinnerIcon;
	ImageView pulseIcon, rippleIcon;
	private TextView summaryText, counterText, secondaryText, titleTextSecondary, scanningText;
	TextView titleText;
	FrameLayout backContainer;
	private LinearLayout adContainer;
	private FiveStarView ratingView;
	private boolean firstResume = true;
	/**
	 * visibleItems holds the shown items in the order onResume adds them; cooling is always index
	 * 0, so it is the last one the clean chain slides out.
	 */
	private ArrayList<View> pendingViews = new ArrayList(),
			visibleItems = new ArrayList();
	/**
	 * Stays -1 until the first battery broadcast arrives; EXTRA_TEMPERATURE is in tenths of a
	 * degree Celsius.
	 */
	private int batteryTemperature = -1;
	/**
	 * Keeps registerReceiver and unregisterReceiver paired across onResume and onPause, since
	 * unregistering a receiver that is not registered throws.
	 */
	private boolean receiverRegistered = false;
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so this runs right after registration
			// with the current value.
			batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);

		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dq);
		bindViews();
		// The spacer takes the status bar height so the coloured header is drawn beneath the
		// status bar.
		ViewGroup.LayoutParams params = statusBarSpacer.getLayoutParams();
		params.height = getStatusBarHeight(this);
		statusBarSpacer.setLayoutParams(params);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// For example, if dpToPx returns 36 px on a screen 1080 px wide, contentWidth is 1044.
		contentWidth = outMetrics.widthPixels
				- AppUtil.dpToPx(this, 12.0F);
		// Created on the main thread before startScanAnimation, which posts scanTextUpdater to it
		// at once.
		handler = new Handler();
		titleText.setText(R.string.k5);
		adContainer = (LinearLayout) findViewById(R.id.ks);
		if (AndroidSdk.hasNativeAd("security_scan_result", 2)) {
			adView = AndroidSdk.peekNativeAdViewWithLayout("security_scan_result", 2, R.layout.d6, null);

			if (adView != null) {

				// A view can have only one parent, and addView throws if the ad view is still
				// attached elsewhere, so its old parent is emptied first.
				ViewParent oldParent = adView.getParent();
				if (oldParent != null && oldParent instanceof ViewGroup) {
					((ViewGroup) oldParent).removeAllViews();
				}
				adContainer.addView(adView);
			}
		}
		// The results list stays out of sight until the animator set started here ends and calls
		// playEntranceAnimation.
		startScanAnimation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!receiverRegistered) {
			registerReceiver(
					batteryReceiver, new IntentFilter(
							Intent.ACTION_BATTERY_CHANGED));
			receiverRegistered = true;
		}
		// The list is rebuilt from scratch on each resume, and the cooling item is added without
		// any check.
		visibleItems.clear();
		if (adView != null) {
			adContainer
					.setVisibility(View.VISIBLE);
		}
		if (CommentHelper.checkComment(this, "comment_scan_result")) {
			ratingView.setVisibility(View.VISIBLE);
			ratingView.setOnViewClickListener(this);
		}
		visibleItems.add(coolingItemView);
		int problemCount = 0, shownCount = 0;
		// A cleaned battery item slides out and leaves the list when its animation ends. Otherwise
		// it is shown only when the usage loader returns a non-empty list, and a null list counts
		// as empty.
		if (batteryCleaned) {
			slideOutView(batteryItemView, new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					batteryItemView
							.setVisibility(View.GONE);
					visibleItems.remove(batteryItemView);
				}
			});
		} else {
			List<AppEntry> appList = AppUsageLoader.getInstance(this)
					.loadAppUsageList();
			int appCount;
			if (appList != null) {
				appCount = appList.size();
			} else {
				appCount = 0;
			}
			if (appCount == 0) {
				batteryItemView.setVisibility(View.GONE);
			} else if (appCount > 0) {
				batteryItemView.setVisibility(View.VISIBLE);
				visibleItems.add(batteryItemView);
				shownCount++;
				problemCount++;
			}
		}
		// The RAM item counts as a problem only when JunkManager reports a RAM size above zero.
		if (ramCleaned) {
			slideOutView(ramItemView, new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					ramItemView
							.setVisibility(View.GONE);
				}
			});
		} else {
			long ramSize = JunkManager.getInstance(this).getRamSize();
			if (ramSize > 0) {
				shownCount++;
				problemCount++;
				ramItemView.setVisibility(View.VISIBLE);
				visibleItems.add(ramItemView);
			} else {
				ramItemView.setVisibility(View.GONE);
			}
		}
		// Adds the temp, cache, apk, residue and log sizes, so any single non-zero category makes
		// the junk item count as a problem.
		long junkSize = (JunkManager.getInstance(this).getTempSize()
				+ JunkManager.getInstance(this).getCacheSize()
				+ JunkManager.getInstance(this).getApkSize()
				+ JunkManager.getInstance(this).getResidueSize() + JunkManager
				.getInstance(this).getLogSize());
		if (junkCleaned) {
			slideOutView(junkItemView, new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					junkItemView.setVisibility(View.GONE);
				}
			});

		} else {
			if (junkSize > 0) {
				shownCount++;
				problemCount++;
				junkItemView.setVisibility(View.VISIBLE);
				visibleItems.add(junkItemView);
			} else {
				junkItemView.setVisibility(View.GONE);
			}
		}
		// The charge saver item stays until "_ChargeSaver_" is true, which tapping it or
		// startCleaning sets. It adds to shownCount but not to problemCount.
		if (!PreferenceHelper.getBoolean(this, "_ChargeSaver_")) {
			chargeSaverItemView
					.setVisibility(View.VISIBLE);
			visibleItems.add(chargeSaverItemView);
			shownCount++;
		}
		// && binds tighter than ||, so the alert shows when usage access is refused on API 21 or
		// later, or when the pattern equals the empty string; TextUtils.equals returns false for a
		// null pattern.
		if (Build.VERSION.SDK_INT >= 21
				&& !AppUtil
				.isOpAllowed(this)
				|| TextUtils.equals(ChannelInfo.getPattern(), "")) {
			titleTextSecondary
					.setText(R.string.k2);
			secondaryText
					.setText(R.string.en);
			alertView.setVisibility(View.VISIBLE);
		}
		// shownCount also counts the charge saver item, so it can reach 4 while problemCount stops
		// at 3. Every "%" in R.string.k7 is replaced by shownCount, so with 4 each "%" becomes "4".
		if (shownCount > 0) {
			headlineText.setText(R.string.k6);
			detailText.setText(getString(
					R.string.k7)
					.replace("%", "" + shownCount));
		} else {
			headlineText.setText(R.string.k8);
			detailText.setVisibility(View.GONE);
		}
		// problemCount leaves out the charge saver item, so it ranges from 0 to 3. A count of 3
		// gives state 0 (red), 2 gives state 1 (orange), and 0 or 1 gives state 2 (blue).
		if (problemCount > 2) {
			resultState = 0;
		} else if (problemCount > 1) {
			resultState = 1;
		} else {
			resultState = 2;
		}
		// Uses notification id 100 with the state just derived.
		SecurityNotification notification = new SecurityNotification(this,
				false);
		notification.show(100,
				resultState);
		// Each branch fades the header, footer and clean button from currentColor to the state
		// colour over four seconds.
		if (resultState == 0) {
			int animateTo = Color.parseColor("#e44024");
			animateBackgroundColor(headerBackground, currentColor, animateTo);
			animateBackgroundColor(footerBackground, currentColor, animateTo);
			animateBackgroundColor(cleanButton, currentColor, animateTo);
			currentColor = animateTo;

		} else if (resultState == 1) {
			int animateTo = Color.parseColor("#ff9009");
			animateBackgroundColor(headerBackground, currentColor, animateTo);
			animateBackgroundColor(footerBackground, currentColor, animateTo);
			animateBackgroundColor(cleanButton, currentColor, animateTo);
			currentColor = animateTo;

		} else if (resultState == 2) {
			int animateTo = Color.parseColor("#0977ff");
			animateBackgroundColor(headerBackground, currentColor, animateTo);
			animateBackgroundColor(footerBackground, currentColor, animateTo);
			animateBackgroundColor(cleanButton, currentColor, animateTo);
			currentColor = animateTo;

		}
		firstResume = false;
	}

	/**
	 * Must run before any other view access; onCreate calls it before anything else touches a
	 * view.
	 */
	private void bindViews() {
		headlineText = (TextView) findViewById(R.id.w1);
		detailText = (TextView) findViewById(R.id.w2);
		ratingView = (FiveStarView) findViewById(R.id.uc);
		cleanButton = (Button) findViewById(R.id.w7);
		cleanButton.setOnClickListener(this);
		resultContainer = findViewById(R.id.w6);
		scrollView = (NestedScrollView) findViewById(R.id.vz);
		spinnerIcon = (ImageView) findViewById(R.id.vu);
		spinnerIconOuter = (ImageView) findViewById(R.id.vv);
		scanningText = (TextView) findViewById(R.id.vy);
		titleTextSecondary = (TextView) findViewById(R.id.uf);
		summaryText = (TextView) findViewById(R.id.vx);
		secondaryText = (TextView) findViewById(R.id.ug);
		backContainer = (FrameLayout) findViewById(R.id.g8);
		titleText = (TextView) findViewById(R.id.g9);
		pulseIcon = (ImageView) findViewById(R.id.vw);
		rippleIcon = (ImageView) findViewById(R.id.vt);
		backContainer.setOnClickListener(this);
		headerBackground = findViewById(R.id.vq);
		footerBackground = findViewById(R.id.w0);
		statusBarSpacer = findViewById(R.id.vr);
		junkItemView = findViewById(R.id.w3);
		junkItemView.setOnClickListener(this);
		ramItemView = findViewById(R.id.w4);
		ramItemView.setOnClickListener(this);
		coolingItemView = findViewById(R.id.w5);
		coolingItemView.setOnClickListener(this);
		batteryItemView = findViewById(R.id.ui);
		batteryItemView.setOnClickListener(this);
		alertView = findViewById(R.id.ue);
		chargeSaverItemView = findViewById(R.id.uh);
		alertView.setOnClickListener(this);
		chargeSaverItemView.setOnClickListener(this);
		counterText = (TextView) findViewById(R.id.uk);
	}

	/**
	 * Returns at once on an empty list. Otherwise it starts the chain with the last item; for
	 * [cooling, ram, junk], junk slides first, then ram, then cooling.
	 */
	private void startCleaning() {
		int size = visibleItems.size();
		if (size == 0) {
			return;
		}
		// These flags and "_ChargeSaver_" are written before the cleaning thread starts. Once
		// "_ChargeSaver_" is true, later resumes no longer show the charge saver item.
		PreferenceStore.put(this, "JUNK_CLEAN",
				true);
		PreferenceStore.put(this, "RAM_CLEAN",
				true);
		PreferenceStore.put(this,
				"BATTERY_CLEAN", true);
		PreferenceHelper.setBoolean(this,
				"_ChargeSaver_", true);
		runCleanTasks();
		// items slide out one after another, starting with the last one
		View v = visibleItems.get(size - 1);
		slideOutView(v, new HideAndAdvanceListener(v));
	}

	public void runCleanTasks() {
		// Runs the six clean calls in order on a new thread, keeping file and memory work off the
		// UI thread. The slide-out chain does not wait for this thread, so the screen can reach
		// its final state before cleaning finishes.
		new Thread(new Runnable() {

			@Override
			public void run() {
				JunkManager.getInstance(
						ScannerResult.this).cleanRam();
				JunkManager.getInstance(
						ScannerResult.this)
						.cleanSystemCache();
				JunkManager.getInstance(
						ScannerResult.this)
						.cleanApkFiles();
				JunkManager.getInstance(
						ScannerResult.this)
						.cleanResidualFiles();
				JunkManager.getInstance(
						ScannerResult.this)
						.clearCache();
				JunkManager.getInstance(
						ScannerResult.this)
						.cleanLogFiles();
			}
		}).start();
	}

	@Override
	public void onTucaoClick(FiveStarView view) {
		view.setVisibility(View.GONE);
	}

	/**
	 * Hides the rating view, then opens the store listing for this app's own package name.
	 */
	@Override
	public void onPraiseClick(FiveStarView view) {
		view.setVisibility(View.GONE);
		AppUtil.openStoreLink(this, this.getPackageName());
	}

	@Override
	public void onCancelClick(FiveStarView view) {
		view.setVisibility(View.GONE);
	}

	@Override
	public int getStatusBarHeight(Activity activity) {
		Rect rect = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		if (statusBarHeight == 0) {
			// fall back to the system dimension resource via reflection
			try {
				Class<?> dimenClass = Class
						.forName("com.android.internal.R$dimen");
				Object dimens = dimenClass.newInstance();
				Field field = dimenClass
						.getField("status_bar_height");
				// The field holds a resource id; its value is turned to text and parsed back to an
				// int before the pixel size is looked up.
				int resourceId = Integer.parseInt(field.get(dimens)
						.toString());
				statusBarHeight = activity.getResources()
						.getDimensionPixelSize(resourceId);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (receiverRegistered) {
			unregisterReceiver(batteryReceiver);
			receiverRegistered = false;
		}
		// Subscribers receive the state as it stands when the screen leaves the foreground.
		EventBus.getDefault().post(new IntHolder(resultState));
	}

	public void startScanAnimation() {
		// Label updates begin at once and run until the end listener removes them.
		handler.post(scanTextUpdater);
		ObjectAnimator scanningAnimator = ObjectAnimator.ofFloat(spinnerIcon,
				"rotation", 0, 360);
		ObjectAnimator spinAnimatorOuter = ObjectAnimator.ofFloat(
				spinnerIconOuter, "rotation", 0, 360);
		// The inner spinner runs 8 passes of 700 ms, 5600 ms in all; the outer one runs 4 passes
		// of 1500 ms, 6000 ms in all. Pulse and ripple run 2 passes of 2500 ms, 5000 ms in all.
		scanningAnimator.setRepeatCount(7);
		scanningAnimator.setRepeatMode(ValueAnimator.INFINITE);
		scanningAnimator.setInterpolator(new LinearInterpolator());
		scanningAnimator.setDuration(700);
		spinAnimatorOuter.setRepeatCount(3);
		spinAnimatorOuter.setRepeatMode(ValueAnimator.INFINITE);
		spinAnimatorOuter.setInterpolator(new LinearInterpolator());
		spinAnimatorOuter.setDuration(1500);

		ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(spinnerIcon,
				"alpha", 1f, 0f);
		ObjectAnimator rtAnimator = ObjectAnimator.ofFloat(spinnerIcon,
				"rotation", 0, 360);

		fadeAnimator.setInterpolator(new LinearInterpolator());
		fadeAnimator.setDuration(500);
		fadeAnimator.setDuration(0);

		rtAnimator.setInterpolator(new LinearInterpolator());
		rtAnimator.setDuration(500);
		rtAnimator.setDuration(0);

		ObjectAnimator pulseAnimatorX = ObjectAnimator.ofFloat(pulseIcon,
				"scaleX", 1f, 1.2f, 1f);
		ObjectAnimator pulseAnimatorY = ObjectAnimator.ofFloat(pulseIcon,
				"scaleY", 1f, 1.2f, 1f);

		ObjectAnimator rippleAnimatorX = ObjectAnimator.ofFloat(rippleIcon,
				"scaleX", 1f, 2f);
		ObjectAnimator rippleAnimatorY = ObjectAnimator.ofFloat(rippleIcon,
				"scaleY", 1f, 2f);
		ObjectAnimator rippleAlpha = ObjectAnimator.ofFloat(rippleIcon, "alpha",
				1f, 0f);

		pulseAnimatorX.setDuration(2500);
		pulseAnimatorX.setRepeatCount(1);

		pulseAnimatorX.setInterpolator(new DecelerateInterpolator());

		pulseAnimatorY.setDuration(2500);
		pulseAnimatorY.setRepeatCount(1);
		pulseAnimatorY.setInterpolator(new DecelerateInterpolator());

		rippleAnimatorX.setDuration(2500);
		rippleAnimatorX.setRepeatCount(1);
		rippleAnimatorX.setInterpolator(new DecelerateInterpolator());

		rippleAnimatorY.setDuration(2500);
		rippleAnimatorY.setRepeatCount(1);
		rippleAnimatorY.setInterpolator(new DecelerateInterpolator());

		rippleAlpha.setDuration(2500);
		rippleAlpha.setRepeatCount(1);
		rippleAlpha.setInterpolator(new DecelerateInterpolator());

		AnimatorSet animatorSet = new AnimatorSet();
		// The Builder links every call to the animator given to play(), so rtAnimator starts with
		// scanningAnimator, and fadeAnimator starts when scanningAnimator ends at 5600 ms. The set
		// ends with the outer spinner at 6000 ms.
		animatorSet.play(scanningAnimator).with(spinAnimatorOuter).with(pulseAnimatorX)
				.with(pulseAnimatorY)
				.with(rippleAnimatorX).with(rippleAnimatorY).with(rippleAlpha)
				.before(fadeAnimator)
				.with(rtAnimator);
		animatorSet.start();
		// The listener is added after start, but it still gets onAnimationEnd because the set ends
		// on a later frame.
		animatorSet.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				handler.removeCallbacks(scanTextUpdater);
				scanningText.setVisibility(View.GONE);
				playEntranceAnimation(scrollView);
			}
		});
	}

	int junkIndex = 0;

	/**
	 * Every 500 ms it shows the label of the next junk entry, moving junkIndex on each time. Once
	 * the index is past the end, the exception from get is ignored and the last label stays, but
	 * the task keeps rescheduling itself.
	 */
	Runnable scanTextUpdater = new Runnable() {

		@Override
		public void run() {
			try {
				JunkInfo info = JunkManager
						.getInstance(ScannerResult.this).getJunkList()
						.get(junkIndex++);
				scanningText.setText(info.label);
			} catch (Exception ex) {

			}
			handler.postDelayed(this, 500);
		}
	};

	/**
	 * ObjectAnimator drives setBackgroundColor through the "backgroundColor" property.
	 * ArgbEvaluator blends each channel on its own; plain int steps between two packed colours
	 * would pass through unrelated colours.
	 */
	public void animateBackgroundColor(View view, int startColor, int endColor) {
		ValueAnimator animator = ObjectAnimator.ofInt(view, "backgroundColor",
				startColor, endColor);
		animator.setDuration(4000);
		animator.setRepeatCount(0);
		animator.setEvaluator(new ArgbEvaluator());
		animator.start();
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (resultState == 0 || resultState == 1 || resultState != 2) {
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.g8) {
			finish();
		} else if (id == R.id.w3) {
			openJunkCleaner();
		} else if (id == R.id.w4) {
			openMemoryCleaner();
		} else if (id == R.id.ui) {
			openBatteryCleaner();
		} else if (id == R.id.ue) {
			openPatternLock();
		}

		else if (id == R.id.uh) {
			slideOutView(chargeSaverItemView, new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					chargeSaverItemView
							.setVisibility(View.GONE);
				}
			});
			PreferenceHelper.setBoolean(this,
					"_ChargeSaver_", true);
		} else if (id == R.id.w5) {
			// The cooling item slides out and the cooling screen opens with request code 2.
			slideOutView(coolingItemView, new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					coolingItemView
							.setVisibility(View.GONE);
				}
			});
			Intent intent = new Intent(this, BatteryCoolingActivity.class);
			startActivityForResult(intent, 2);
		} else if (id == R.id.w7) {
			// Records a tracking event before cleaning starts.
			AndroidSdk.track("点击底部进行一键清理", "", "", 1);
			startCleaning();
		}
	}

	private void openPatternLock() {
		Intent intent = new Intent(this,
				SecurityPatternActivity.class);
		startActivity(intent);
	}

	private void openMemoryCleaner() {
		// Request code 101 maps to ramCleaned in onActivityResult.
		Intent intent = new Intent(this, NeicunAvtivity.class);
		intent.putExtra("title", getString(R.string.n2));
		intent.putExtra("isSaomiao", false);
		this.startActivityForResult(intent, 101);

	}

	private void openJunkCleaner() {
		// Request code 102 maps to junkCleaned in onActivityResult.
		Intent intent = new Intent(this, LajiFileActivity.class);
		intent.putExtra("title", getString(R.string.kq));
		intent.putExtra("isSaomiao", false);
		this.startActivityForResult(intent, 102);

	}

	private void openBatteryCleaner() {
		Intent intent = new Intent(this, BatteryCleanActivity.class);
		// Request code 100 maps to batteryCleaned in onActivityResult.
		this.startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100
				&& resultCode == RESULT_OK) {
			batteryCleaned = true;
		} else if (requestCode == 101
				&& resultCode == RESULT_OK) {
			ramCleaned = true;
		} else if (requestCode == 102
				&& resultCode == RESULT_OK) {
			junkCleaned = true;
		} else if (resultCode == 2) {
			if (resultCode == 2) {
				if (batteryTemperature != -1) {
					if (data.hasExtra("_cooling_")) {
						int newTemp = data.getIntExtra("_cooling_", 0);
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {

							}
						}, 800);
					}
				}
			}
		}
	}

	/**
	 * Moves the view left by its right edge, so it ends fully past its parent's left edge; a view
	 * with its right edge at 1044 px ends at translationX -1044. The view keeps its place in the
	 * layout until the listener sets it GONE.
	 */
	public void slideOutView(View view, Animator.AnimatorListener listener) {
		ObjectAnimator animator = ObjectAnimator
				.ofFloat(view, "translationX", 0, -view.getRight());
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(400);
		animator.start();
		animator.addListener(listener);
	}

	/**
	 * resultContainer becomes visible only when this entrance animation ends.
	 */
	private void playEntranceAnimation(View view) {
		view.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.af);
		view.startAnimation(animation);
		view.setVisibility(View.VISIBLE);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				resultContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * One instance is reused across the whole chain: after each slide it moves currentView one
	 * index lower and slides that view out 200 ms later.
	 */
	class HideAndAdvanceListener extends AnimatorListenerAdapter {

		public View currentView;

		public HideAndAdvanceListener(View view) {
			this.currentView = view;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			this.currentView.setVisibility(View.GONE);
			// The next view is the one just before the current view in visibleItems; an index of
			// -1 means the first item has gone, and the final state is applied.
			int currentIndex = visibleItems.indexOf(this.currentView);
			View nextView = null;
			int nextIndex = currentIndex - 1;
			if (nextIndex >= 0) {
				nextView = visibleItems.get(nextIndex);
			}
			if (nextView != null) {
				this.currentView = nextView;
				this.currentView.postDelayed(new Runnable() {
					@Override
					public void run() {
						slideOutView(
								HideAndAdvanceListener.this.currentView,
								HideAndAdvanceListener.this);
					}
				}, 200L);
			} else {

				// The last step forces the blue state and hides the clean button. It also sets all
				// three cleaned flags, so the next onResume slides those items out instead of
				// checking their sizes.
				resultState = 2;
				new SecurityNotification(ScannerResult.this, false).show(
						100,
						resultState);
				headlineText.setText(R.string.k8);
				detailText.setVisibility(View.GONE);
				int animateTo = Color.parseColor("#0977ff");
				animateBackgroundColor(headerBackground, currentColor, animateTo);
				animateBackgroundColor(footerBackground, currentColor, animateTo);
				animateBackgroundColor(cleanButton, currentColor, animateTo);
				cleanButton.setVisibility(View.GONE);
				currentColor = animateTo;
				batteryCleaned = true;
				ramCleaned = true;
				junkCleaned = true;
			}
		}
	}
}
