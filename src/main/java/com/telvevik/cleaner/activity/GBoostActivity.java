/*
 * Shows the games stored in the GameBoost table as grid tiles, with the add label as the last
 * tile. A tap on the add tile swaps the grid for a list of installed apps not yet stored; back
 * from that list rebuilds the grid from the table. A tap on a game kills other apps' background
 * processes on a worker thread, then launches the game on the main thread. The games list is
 * shared by the grid, the add-list filter and the app-list adapter.
 */
package com.telvevik.cleaner.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.adapter.GBoostAdapter;
import com.telvevik.cleaner.adapter.WhiteListAdapter;
import com.telvevik.mcleaner.db.CleanDBHelper;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.manager.JunkManager;

import java.util.ArrayList;

/**
 * 游戏加速: the games kept in the GameBoost table as tiles, with an add tile last. The add tile
 * opens the installed apps (WhiteListAdapter adds a tapped one); a tapped game is started after
 * the background apps are killed.
 */
public class GBoostActivity extends BaseActivity {

    FrameLayout titleLeft;
    TextView titleName;
    ScrollView gamesView;
    GridLayout gameGrid;
    ListView addList;
    private ArrayList<String> games;
    /**
     * Label of the add tile; tiles are told apart only by this text, so any item equal to it opens
     * the app list.
     */
    private String addTile;

    @Override
    protected void initViews() {
        super.initViews();
        titleLeft = (FrameLayout) findViewById(AppResources.IdRes.title_left);
        titleName = (TextView) findViewById(AppResources.IdRes.title_name);
        gamesView = (ScrollView) findViewById(AppResources.IdRes.gboost_games);
        gameGrid = (GridLayout) findViewById(AppResources.IdRes.gboost_grid);
        addList = (ListView) findViewById(AppResources.IdRes.gboost_add_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.layout_gboost);
        titleName.setText(AppResources.StringRes.gboost_title);
        addTile = getString(AppResources.StringRes.gboost_7);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        showGames();
    }

    /**
     * Read again from the table each time, so games added from the app list show up; the add
     * tile goes last.
     */
    private void showGames() {
        // The list from the table gets the label appended, so its last entry is never a package
        // name.
        games = CleanDBHelper.getInstance(this).queryAll(CleanDBHelper.TableType.GameBoost);
        games.add(addTile);
        GBoostAdapter adapter = new GBoostAdapter(this, games);
        // Clears the old tiles first, so rebuilding after the app list does not double them.
        gameGrid.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // final so each click listener keeps its own item.
            final String item = adapter.getItem(i);
            View tile = adapter.getView(i);
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals(addTile, item)) {
                        showAddList();
                    } else {
                        boostAndStart(item);
                    }
                }
            });
            gameGrid.addView(tile);
        }
        addList.setVisibility(View.GONE);
        gamesView.setVisibility(View.VISIBLE);
    }

    private void showAddList() {
        ArrayList<JunkInfo> apps = new ArrayList<>();
        for (JunkInfo info : JunkManager.getInstance(this).getAppList()) {
            // The label entry in games matches no package, so only already stored games are left
            // out.
            if (!games.contains(info.packageName)) {
                apps.add(info);
            }
        }
        WhiteListAdapter adapter = new WhiteListAdapter(this, games);
        adapter.setItems(apps);
        addList.setAdapter(adapter);
        gamesView.setVisibility(View.GONE);
        addList.setVisibility(View.VISIBLE);
    }

    private void boostAndStart(final String packageName) {
        // Resolved before the thread starts; null when the package has no launcher activity, and
        // then the kills still run but nothing starts.
        final Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                for (PackageInfo packageInfo : getPackageManager().getInstalledPackages(0)) {
                    String name = packageInfo.packageName;
                    // Skips this app, any package whose name contains the fixed substring, and the
                    // game about to start.
                    if (name.equals(getPackageName()) || name.contains("telvevik") || name.equals(packageName)) {
                        continue;
                    }
                    // Works only on processes in the background and needs the platform's
                    // kill-background permission.
                    am.killBackgroundProcesses(name);
                }
                // startActivity runs on the main thread after the whole loop has finished.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (launch != null) {
                            startActivity(launch);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // From the app list, back returns to the tiles with the added games.
        if (addList.getVisibility() == View.VISIBLE) {
            showGames();
        } else {
            finish();
        }
    }
}
