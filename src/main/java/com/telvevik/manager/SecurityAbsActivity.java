/*
 * Base for the app's screens. In onCreate it installs a crash reporter as the default
 * uncaught-exception handler and calls AndroidSdk.onCreate. It then calls the subclass's
 * initViews. setupToolbar wires a shared toolbar with a search bar and an edit-mode button. Typed
 * text goes to one static SearchThread, started once in a static initializer. Subclasses supply
 * items through getSearchItems and get matches back in onResults. The normal bar and the search
 * bar swap through two rotation animations. The menu index in MenuState is saved with the instance
 * state and restored on recreation.
 */
package com.telvevik.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.telvevik.manager.lib.BaseActivity;
import com.telvevik.manager.page.MenuState;
import com.telvevik.manager.profiles.ChannelInfo;
import com.privacy.lock.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public abstract class SecurityAbsActivity extends BaseActivity implements SearchThread.SearchListener {

    /**
     * Flips only when the hide half of the toolbar animation ends, so during the animation it
     * still describes the bar being hidden.
     */
    boolean searchMode = false;
    public boolean editMode = false;
    private AnimatorListenerAdapter emptyEndListener;

    /**
     * Read when the class loads, before any CrashReporter is installed, so it keeps the handler
     * that was in place before and crashes can be passed on to it.
     */
    public static final Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    private Thread.UncaughtExceptionHandler crashReporter = new CrashReporter();

    public SecurityAbsActivity activity;
    /**
     * A single search thread is shared by every activity of this type.
     */
    public static SearchThread searchHelper = new SearchThread();

    static {
        searchHelper.start();
    }

    static class CrashReporter implements Thread.UncaughtExceptionHandler {

        /**
         * Set on the first crash and never reset, so a later exception reaching the same reporter
         * is neither tracked nor forwarded. The flag is per activity, since each activity makes
         * its own reporter.
         */
        boolean reporting = false;

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            try {
                if (!reporting) {
                    reporting = true;
                    StringWriter builder = new StringWriter();
                    builder.append(thread.toString());
                    ex.printStackTrace(new PrintWriter(builder));
                    Analytics.trackEvent("报错", "崩溃", builder.toString(), 0L);
                    // After the event is tracked, the previous default handler still gets the
                    // exception, so the usual crash handling follows.
                    defaultExceptionHandler.uncaughtException(thread, ex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With on true, the keyboard is shown only if the view exists and takes focus. With on false,
     * the view argument is ignored and the keyboard is hidden using the window token of the
     * activity's content view.
     */
    public static void toggleSoftInput(Activity activity, View editText, boolean on) {
        if (on) {
            if (editText != null && editText.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.findViewById(android.R.id.content);
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Each new activity makes its own reporter the process-wide default, replacing the one set
        // by the activity created before it.
        Thread.setDefaultUncaughtExceptionHandler(crashReporter);
        // initSdk ends by calling initViews, so subclasses build their views inside onCreate,
        // after this super call.
        initSdk();
    }

    @Override
    protected void onDestroy() {
        activity = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("menu", MenuState.menu);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Defaults to menu 0 when the bundle has no saved value.
        MenuState.menu = savedInstanceState.getInt("menu", 0);
    }

    /**
     * True from onPause until the next onPostResume.
     */
    boolean paused;

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        paused = false;
    }

    protected void initSdk() {
        AndroidSdk.onCreate(this);
        initViews();
    }

    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void onResume() {
        // A failure in the SDK resume call is printed and does not stop the activity from
        // resuming.
        try {
            AndroidSdk.onResumeWithoutTransition(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    public abstract void initViews();

    protected int getLayoutResId() {
        return R.layout.security_slide_menu;
    }

    /**
     * The layout must contain title, title_icon and edit_mode. The search listeners are attached
     * only when it also contains search_edit_text, and in that case search_button and clear are
     * needed too.
     */
    protected void setupToolbar(int titleId) {
        TextView titleTxt = (TextView) findViewById(R.id.title);
        LinearLayout titleIcon = (LinearLayout) findViewById(R.id.title_icon);
        titleTxt.setText(titleId);
        int layoutId = getLayoutResId();
        if (ChannelInfo.isAdEnabled() && layoutId == R.layout.security_slide_menu) {
        }
        titleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        EditText et = (EditText) findViewById(R.id.search_edit_text);
        if (et != null) {
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Search runs only in search mode. Clearing the field while the bar opens
                    // happens before searchMode turns true, so it starts no search.
                    if (searchMode)
                        searchHelper.search(editable.toString(), getSearchItems(), SecurityAbsActivity.this);
                }
            });
            findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSearchBar();
                }
            });
            findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        findViewById(R.id.edit_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleEditMode();
            }
        });
    }

    /**
     * Returns an empty list, so search finds nothing unless a subclass overrides this.
     */
    public List<SearchThread.SearchItem> getSearchItems() {
        return new ArrayList<SearchThread.SearchItem>();
    }

    @Override
    public void onResults(ArrayList<SearchThread.SearchItem> items) {
    }

    /**
     * The first tap shows the bottom action bar, selects the icon and notifies subclasses. A
     * second tap goes through onBackPressed; this method does not reset editMode itself.
     */
    public void toggleEditMode() {
        View editIcon = findViewById(R.id.edit_mode);
        if (!editMode) {
            editMode = true;
            findViewById(R.id.bottom_action_bar).setVisibility(View.VISIBLE);
            editIcon.setSelected(true);
            onEditModeChanged(true);
        } else {
            onBackPressed();
        }
    }

    public void goHome() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_FROM_BACKGROUND);
        startActivity(i);
    }

    protected void onEditModeChanged(boolean on) {
    }

    protected void onSearchClosed() {
    }

    /**
     * When the search container is visible, the keyboard is hidden and the two references are
     * swapped, so searchContainer then names the bar to show. For example, with search closed, the
     * normal bar turns 0→90 degrees and then the search container turns −90→0.
     */
    void toggleSearchBar() {
        View searchContainer = findViewById(R.id.search_container), normalBar = findViewById(R.id.normal_bar);
        if (searchContainer.getVisibility() != View.GONE) {
            toggleSoftInput(this, null, false);
            View swap = normalBar;
            normalBar = searchContainer;
            searchContainer = swap;
        }
        final View show = searchContainer;
        final ObjectAnimator anim = ObjectAnimator.ofFloat(searchContainer, "rotationY", -90, 0);
        anim.setDuration(500);
        anim.setInterpolator(decelerateInterpolator);
        final ObjectAnimator hideAnim = ObjectAnimator.ofFloat(normalBar, "rotationY", 0, 90);
        hideAnim.setDuration(500);
        hideAnim.setInterpolator(accelerateInterpolator);
        final View hide = normalBar;
        hideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hide.setVisibility(View.GONE);
                show.setVisibility(View.VISIBLE);
                // searchMode still holds the state before this toggle, so true here means the
                // search bar has just been hidden.
                if (searchMode) {
                    if (ChannelInfo.isAdEnabled()) {
                        if (emptyEndListener == null)
                            emptyEndListener = new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                }
                            };
                        // The empty listener is made once per activity, but a new show animation
                        // is built on each toggle, so it is attached to that toggle's animation
                        // only.
                        anim.addListener(emptyEndListener);
                    }
                    onSearchClosed();
                    searchMode = false;
                } else {
                    EditText et = (EditText) findViewById(R.id.search_edit_text);
                    et.setText("");
                    toggleSoftInput(activity, et, true);
                    searchMode = true;
                }
                // The show half starts only when the hide half ends, so a full swap takes 500 +
                // 500 = 1000 ms.
                anim.start();
            }
        });
        hideAnim.start();
    }

    /**
     * Every id must exist in the current layout, because the view found for each one is used
     * without a null check.
     */
    protected void setVisibilityFor(int visibility, int... intentIds) {
        for (int id : intentIds)
            findViewById(id).setVisibility(visibility);
    }

    final static Interpolator accelerateInterpolator = new AccelerateInterpolator();
    final static Interpolator decelerateInterpolator = new DecelerateInterpolator();
}
