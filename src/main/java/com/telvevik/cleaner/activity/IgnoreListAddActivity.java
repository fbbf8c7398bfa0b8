/*
 * Lists the junk entries whose package is not in the Ram white list and lets the user narrow them
 * down by label. A title button or the clear button flips between the normal title bar and a
 * search bar. Entering search attaches a text watcher that filters allJunk into filteredJunk;
 * leaving search reloads the full list from the database and JunkManager. Back returns result 1,
 * which IgnoreListAvtivity takes as the signal to reload its own list.
 */
package com.telvevik.cleaner.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.adapter.RamWhiteListAdapter;
import com.telvevik.mcleaner.db.CleanDBHelper;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.manager.JunkManager;

import java.util.ArrayList;
import java.util.List;

public class IgnoreListAddActivity extends BaseActivity {
    TextView titleName;
    FrameLayout titleLeft;
    ImageView titleRightIcon;
    ListView listView;
    RamWhiteListAdapter adapter;
    private List<String> whiteList;
    // Junk that is not yet in the white list
    private List<JunkInfo> allJunk;
    // Filtered list of junk (search)
    private List<JunkInfo> filteredJunk;
    /**
     * True while the search bar is showing; toggleSearch flips it only after the hide half of the
     * animation ends.
     */
    private boolean searchMode;
    EditText searchEdit;
    ImageButton clearButton;

    @Override
    protected void initViews() {
        super.initViews();
        titleLeft = (FrameLayout) findViewById(AppResources.IdRes.title_left);
        titleName = (TextView) findViewById(AppResources.IdRes.title_name);
        titleRightIcon = (ImageView) findViewById(AppResources.IdRes.title_right);
        listView = (ListView) findViewById(AppResources.IdRes.list_si);
        clearButton = (ImageButton) findViewById(AppResources.IdRes.clear);
        searchEdit = (EditText) findViewById(AppResources.IdRes.search_edit_text);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.layout_white_list_add);
        titleName.setText(AppResources.StringRes.white_list_add_name);
        titleLeft.setOnClickListener(clickListener);

        titleRightIcon.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        // Both lists exist before reloadList runs, because it clears and refills allJunk.
        allJunk = new ArrayList<JunkInfo>();
        filteredJunk = new ArrayList<JunkInfo>();
        adapter = new RamWhiteListAdapter(this);
        listView.setAdapter(adapter);
        reloadList();
    }

    /**
     * Rebuilds allJunk from the JunkManager entries whose packageName is absent from the white
     * list, then hands allJunk to the adapter.
     */
    private void reloadList() {
        allJunk.clear();
        // Read on every reload, so apps added from this screen drop out when search closes.
        whiteList = CleanDBHelper.getInstance(this).queryAll(CleanDBHelper.TableType.Ram);
        List<JunkInfo> list = JunkManager.getInstance(this).getJunkList();
        for (JunkInfo info : list) {
            String packageName = info.packageName;
            if (!whiteList.contains(packageName)) {
                allJunk.add(info);
            }
        }
        adapter.setItems(allJunk);
        adapter.notifyDataSetChanged();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int id = view.getId();
            if (id == AppResources.IdRes.title_left) {
                onBackPressed();
            } else if (id == AppResources.IdRes.title_right) {
                toggleSearch();
            } else if (id == AppResources.IdRes.clear) {
                toggleSearch();
            }
        }
    };


    /**
     * Chooses which bar to reveal from the search container's current visibility. The visible bar
     * rotates from 0 to 90 degrees over 500 ms. When that ends, the views swap visibility, the
     * mode changes, and the other bar rotates from -90 to 0, so a full flip takes about 1 s.
     */
    private void toggleSearch() {
        View hideView, showView;
        final View searchView = findViewById(AppResources.IdRes.search_container);
        final View normalBarView = findViewById(AppResources.IdRes.normal_bar);
        if (searchView.getVisibility() == View.GONE) {
            showView = searchView;
            hideView = normalBarView;
        } else {
            showView = normalBarView;
            hideView = searchView;
        }
        final ObjectAnimator anim = ObjectAnimator.ofFloat(showView, "rotationY", -90f, 0f);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        final ObjectAnimator hide = ObjectAnimator.ofFloat(hideView, "rotationY", 0f, 90f);
        hide.setDuration(500);
        hide.setInterpolator(new LinearInterpolator());
        final View vHide = hideView, vShow = showView;
        hide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                vHide.setVisibility(View.GONE);
                vShow.setVisibility(View.VISIBLE);
                if (searchMode) {
                    // Leaving search: reloading restores the unfiltered list.
                    reloadList();
                    searchMode = false;
                } else {
                    // Clearing the text fires any watcher already attached; filterList("") keeps
                    // every entry, because contains("") is always true.
                    searchEdit.setText("");
                    searchEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            String query = editable.toString();
                            filterList(query);
                        }
                    });
                    searchMode = true;
                }
                anim.start();
            }
        });
        hide.start();
    }

    @Override
    public void onBackPressed() {
        // Result 1 tells IgnoreListAvtivity to reload. Both the title back button and the hardware
        // back key come through here.
        setResult(1);
        finish();
    }

    /**
     * Case-sensitive substring match on label: the query "Ma" keeps "Maps" but not "maps".
     * filteredJunk is reused and cleared on each call.
     */
    private void filterList(String query) {
        filteredJunk.clear();
        for (JunkInfo junk : allJunk) {
            if (junk.label.contains(query)) {
                filteredJunk.add(junk);
            }
        }
        adapter.setItems(filteredJunk);
        adapter.notifyDataSetChanged();
    }
}
