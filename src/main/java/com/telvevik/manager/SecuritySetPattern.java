/*
 * Walks the user through setting a lock password, either as a drawn pattern or as a numeric code.
 * dispatchSetMode reads the byte extra "set" from the intent and does one of three things: it
 * builds the numeric screen, builds the pattern screen, or finishes. In the pattern flow, the
 * first valid drawing is copied into pattern and confirmingPattern is raised, so the next drawing
 * is compared against it. In the numeric flow, the key, ok, backspace and cancel handlers share
 * numberStage, firstStep and passwordLength. Both flows save through ChannelInfo.edit() and then
 * leave through onSetComplete when fromSettings is set, or through setResult(1) and finishActivity
 * otherwise.
 */
package com.telvevik.manager;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevik.manager.page.NumberDot;
import com.telvevik.manager.page.PatternUtils;
import com.telvevik.manager.page.SecurityPatternView;
import com.telvevik.manager.page.SecurityPatternView.Cell;
import com.telvevik.manager.profiles.ChannelInfo;
import com.privacy.lock.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置密码向导
 */
public class SecuritySetPattern extends ClientActivitySecurity implements OnClickListener {

	/**
	 * The grid from the pattern layout, assigned only in setupPatternView.
	 */
	public SecurityPatternView patternView;
	/**
	 * Holds a copy of the first accepted drawing and stays null until one is made; a later first
	 * drawing empties and refills the same list.
	 */
	public List<Cell> pattern;
	/**
	 * The number_cancel button of the pattern layout; its click handler is swapped between the
	 * setup state and the confirm state.
	 */
	Button normalButton;
	TextView tipView;
	/**
	 * Assigned only in setupNumberView, so the digit handler onClick works only once the numeric
	 * layout is showing.
	 */
	NumberDot numberDot;
	// 已输入的数字位数
	int passwordLength = 0;

	/**
	 * False while the first pattern is drawn and true during confirmation; this choice picks the
	 * branch taken in onPatternDetected.
	 */
	public boolean confirmingPattern = false;
	/**
	 * When true, the back view is hidden and success goes through onSetComplete instead of
	 * setResult(1); it is cleared after a success.
	 */
	public boolean fromSettings = false;
	/**
	 * True until a digit is typed in the current entry; while it is true, the ok button opens
	 * pattern setup instead of advancing the stage.
	 */
	public boolean firstStep = true;
	
	// 0:输入密码
	// 1:确认密码
	public byte numberStage = 0;

	
	/**
	 * The window pixel format is requested before super.onCreate runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void dispatchSetMode(){
		// A missing extra gives 0, and any value other than 1, 2 or 3 matches no case, so the
		// content view is left unchanged.
		byte mode=	getIntent().getByteExtra("set", (byte) 0);
		switch (mode) {
		case 1:
			setupNumberView();
			break;
		case 2:
			setupPatternView();
			break;
		case 3:
			onSetComplete();
			break;
		
		}
	}
	
	/**
	 * Unlike the other success path, this one finishes without setting result code 1.
	 */
	public void onSetComplete(){
		finishActivity();
	}
	
	
	// ANCHOR NUMBER SET
	
	// 点击事件
	@Override
	public void onClick(View v) {
		// The view must be a Button whose label starts with the digit; an empty label makes
		// charAt(0) throw.
		Button tmp = (Button) v;
		numberDot.setNumber(tmp.getText().charAt(0));
		// Digits are counted only in stage 0, and the count stops at 6: after eight taps it reads
		// 6.
		if (0 == this.numberStage && passwordLength < 6)
			passwordLength++;
		// The first digit of an entry relabels ok as "next", so its next click checks the length
		// instead of switching to pattern setup.
		if (firstStep) {
			firstStep = false;
			Button okBtn = (Button) findViewById(Resources.id.ok);
			okBtn.setText(Resources.string.security_btn_next);
			okBtn.setTextColor(ContextCompat.getColor(context, Resources.color.security_numpad_font_color));
		}
	}

	public void onNumberSetFailed(){
		
	}
	
	/**
	 * Returns to the first-drawing state; the stored pattern is not cleared here but is replaced
	 * by the next valid drawing.
	 */
	public void showPatternSetup() {
		this.confirmingPattern = false;
		tipView.setTextColor(getResources().getColor(
				Resources.color.security_body_text_1_inverse));
		tipView.setText(Resources.string.security_draw_pattern);
		tipView.setVisibility(View.VISIBLE);
		normalButton.setVisibility(View.VISIBLE);
		normalButton.setText(Resources.string.security_use_normal);
		normalButton.setTextColor(getResources().getColor(
				Resources.color.security_numpad_font_color));

		// Here the button calls setupNumberView, which replaces the whole content view with the
		// numeric layout.
		normalButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				SecuritySetPattern.this.setupNumberView();
				Analytics.trackEvent("设置", "设置数字密码", "设置数字密码", 1L);
			}
		});
	}

	/**
	 * 显示手势确认
	 */
	public void showPatternConfirm() {
		// In this state the same button restarts with showPatternSetup instead of switching to
		// numeric entry.
		this.confirmingPattern = true;

		tipView.setText(Resources.string.security_draw_pattern_next);
		normalButton.setVisibility(View.VISIBLE);
		normalButton.setText(Resources.string.security_reset_passwd_2_btn);

		normalButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SecuritySetPattern.this.showPatternSetup();
			}
		});
	}
	
	/**
	 * 设置手势密码
	 */
	void setupPatternView() {
		// The guide flag is cleared here, so only the first pattern setup after the guide is
		// tracked under the guide category.
		if (ChannelInfo.isInGuide()) {
			ChannelInfo.setInGuide(false);
			Analytics.trackEvent("引导界面", "设置手势密码", "设置手势密码", 1L);
		} else {
			Analytics.trackEvent("设置", "设置手势密码", "设置手势密码", 1L);
		}
		// Replacing the layout is why every view below is looked up again; references taken from
		// the numeric layout no longer point at visible views.
		setContentView(Resources.layout.security_pattern_view_set);

		normalButton = (Button) this.findViewById(Resources.id.number_cancel);
		tipView = (TextView) this.findViewById(Resources.id.tip);
		View v = this.findViewById(Resources.id.back);
		if (fromSettings)
			v.setVisibility(View.GONE);
		patternView = (SecurityPatternView) this.findViewById(Resources.id.lpv_lock);

		// 手动返回
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SecuritySetPattern.this.onBackPressed();
			}
		});

		// Of these callbacks, only onPatternDetected acts.
		patternView.setOnPatternListener(new SecurityPatternView.OnPatternListener() {

			@Override
			public void onPatternStart() {
			}

			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternCellAdded(List<Cell> pattern) {
			}

			@Override
			public void onPatternDetected(List<Cell> list) {
				if (SecuritySetPattern.this.confirmingPattern) {
					// On a mismatch, confirmingPattern stays true, so after the 700 ms reset the
					// next drawing is again compared with the same stored pattern.
					if (!PatternUtils.samePattern(list, SecuritySetPattern.this.pattern)) {
						patternView.setDisplayMode(SecurityPatternView.DisplayMode.Wrong);
						tipView.setTextColor(0xFFCC0000);
						tipView.setText(Resources.string.security_password_not_match);
						new Handler(Looper.getMainLooper()).postDelayed(
								new Runnable() {
									@Override
									public void run() {
										patternView.clearPattern();
										tipView.setTextColor(getResources().getColor(
												Resources.color.security_body_text_1_inverse));
										tipView.setText(Resources.string.security_draw_pattern_next);
									}

								}, 700L);
					} else {
						try {
							// Saves the stored pattern, not the confirming drawing; the two are
							// already known to be equal here.
							ChannelInfo.edit()
									.setPassword(PatternUtils.toPatternString(SecuritySetPattern.this.pattern),
											false).setNumberPassword(false).commit();
							Toast.makeText(context, Resources.string.security_password_setsuccessful,
									Toast.LENGTH_SHORT).show();
							if (fromSettings) {
								onSetComplete();
								fromSettings = false;
							}
							else {
								setResult(1);

								finishActivity();
							}
						} catch (Exception ioe) {
							// Any exception thrown while saving is printed and a toast is shown,
							// and the screen stays open.
							ioe.printStackTrace();
							Toast.makeText(context, Resources.string.security_set_password_successful,
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// Drawings of fewer than 3 cells are rejected: a 2-cell line shows the "too
					// short" message and is cleared after 700 ms, while a 3-cell line is accepted.
					if (list.size() < 3) {
						patternView
								.setDisplayMode(SecurityPatternView.DisplayMode.Wrong);
						tipView.setTextColor(0xFFCC0000);
						tipView.setText(Resources.string.security_pattern_short);
						new Handler(Looper.getMainLooper()).postDelayed(
								new Runnable() {
									@Override
									public void run() {
										patternView.clearPattern();
										tipView.setTextColor(getResources()
												.getColor(
														Resources.color.security_body_text_1_inverse));
										tipView.setText(Resources.string.security_draw_pattern);
									}

								}, 700L);
					} else {
						if (pattern == null) {
							pattern = new ArrayList<Cell>(list);
						} else {
							pattern.clear();
							pattern.addAll(list);
						}
						// The first drawing is cleared from the grid before the prompt switches to
						// confirmation.
						patternView.clearPattern();
						showPatternConfirm();
					}
				}
			}
		});
		// Runs last because it uses tipView and normalButton, which are assigned above.
		showPatternSetup();
	}

	public void setupNumberView(){
		setContentView(Resources.layout.security_password_setting);
		View v = this.findViewById(Resources.id.back);
		if (fromSettings){
			v.setVisibility(View.GONE);
		}

		((ImageView)this.findViewById(Resources.id.backspace)).setColorFilter(
				getResources().getColor(Resources.color.security_numpad_color));

		// 手动返回
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SecuritySetPattern.this.onBackPressed();
			}
		});

		// 输入密码
		numberDot = (NumberDot) this.findViewById(Resources.id.passwd_dot_id);
		// The flag is true during first entry (stage 0) and false during confirmation (stage 1);
		// every reset sets it back to true.
		numberDot.setFlag(true);
		// Saves the numeric string with the number flags set to true, then leaves the screen the
		// same way as the pattern flow.
		numberDot.setOnNumberSetListener(new NumberDot.OnNumberSetListener() {
			@Override
			public void onNumberSet(String pattern) {

				ChannelInfo.edit().setPassword(pattern, true).setNumberPassword(true).commit();
				Toast.makeText(context, Resources.string.security_password_setsuccessful, Toast.LENGTH_SHORT).show();
				if (fromSettings){
					onSetComplete();
					fromSettings=false;
				}
				else{
					setResult(1);
					finishActivity();
				}
			}
		});
		// 下一步按钮
		final Button okButton = (Button) this.findViewById(Resources.id.ok);
		// The button starts labelled "use pattern", which matches firstStep being true until a
		// digit is typed.
		okButton.setText(Resources.string.security_use_pattern);
		okButton.setVisibility(View.VISIBLE);
		okButton.setBackgroundDrawable(null);
		okButton.setTextColor(getResources().getColor(Resources.color.security_numpad_font_color));
		// 设置"下一步“按钮点击事件
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (firstStep){

					setupPatternView();
					Analytics.trackEvent("设置", "设置手势密码", "设置手势密码", 1L);
				}
				else
				if (0 == SecuritySetPattern.this.numberStage) {
					// 检查密码长度是否合法
					if (passwordLength < 6) {
						// With fewer than 6 digits, for example 4, the count and dots are cleared
						// and a toast is shown; the stage stays at 0.
						passwordLength = 0;
						numberDot.clearNumber();
						Toast.makeText(SecuritySetPattern.this, Resources.string.security_password_short,
								Toast.LENGTH_LONG).show();
						return;
					}
					if (numberDot.isFull())
						onNumberSetFailed();
					else {
						// Moving to stage 1 clears the dots; passwordLength is not counted in this
						// stage because onClick increments it only in stage 0.
						SecuritySetPattern.this.numberStage++;
						numberDot.setFlag(false);
						numberDot.clearNumber();
						okButton.setText(Resources.string.security_reset_passwd_2_btn);
						okButton.setTextColor(getResources().getColor(Resources.color.security_numpad_font_color));
						okButton.setBackgroundDrawable(null);
						((TextView) SecuritySetPattern.this.findViewById(Resources.id.title))
								.setText(Resources.string.security_set_confirm_password);
						((TextView) SecuritySetPattern.this.findViewById(Resources.id.tip))
								.setText(Resources.string.security_confirm_passwd_tip);
					}

				} else if (1 == SecuritySetPattern.this.numberStage) {
					// Ok in stage 1 resets everything to a fresh stage-0 entry with the "use
					// pattern" label.
					firstStep=true;
					SecuritySetPattern.this.numberStage = 0;
					numberDot.setFlag(true);
					passwordLength = 0;
					numberDot.clearNumber();
					okButton.setText(Resources.string.security_use_pattern);
					((TextView) SecuritySetPattern.this.findViewById(Resources.id.title))
							.setText(Resources.string.security_set_password);
					((TextView) SecuritySetPattern.this.findViewById(Resources.id.tip))
							.setText(Resources.string.security_set_passwd_tip);
				}
			}
		});

		// 删除键
		findViewById(Resources.id.backspace)
		// 设置删除键点击事件
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						numberDot.deleteLast();
						try {
							// The count never drops below 0, so extra backspaces on an empty entry
							// leave it at 0.
							if (passwordLength > 0)
								passwordLength--;
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Only when the NumberDot reports full and a digit has been typed is the
						// entry marked fresh again, with the ok button relabelled "use pattern".
						if (!numberDot.isFull() || firstStep) {
							return;
						}else {
							firstStep = true;
							// 清空 密码重置
							okButton.setText(Resources.string.security_use_pattern);
							okButton.setBackgroundDrawable(null);
							okButton.setTextColor(getResources().getColor(Resources.color.security_numpad_font_color));

						}
					}
				});

		findViewById(Resources.id.number_cancel)
		// 设置取消键点击事件
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// In stage 0, cancel leaves the screen. In stage 1 it goes back to a fresh
						// first entry, as the ok button's reset does.
						if (SecuritySetPattern.this.numberStage == 0)
							SecuritySetPattern.this.onBackPressed();
						else {
							// This is reached only in stage 1, so the decrement always returns to
							// stage 0.
							SecuritySetPattern.this.numberStage--;
							firstStep = true;
							numberDot.setFlag(true);
							passwordLength = 0;
							numberDot.clearNumber();
							((TextView) SecuritySetPattern.this.findViewById(Resources.id.title))
									.setText(Resources.string.security_set_password);
							((TextView) SecuritySetPattern.this.findViewById(Resources.id.tip))
									.setText(Resources.string.security_set_passwd_tip);
							okButton.setText(Resources.string.security_use_pattern);
						}
					}
				});

	}
	
	/**
	 * The single exit used by onSetComplete and by the non-settings success paths.
	 */
	public void finishActivity(){
		finish();
	}
	
}
