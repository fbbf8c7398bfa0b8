/*
 * Presenter for cleaning six junk categories (cache, temp, apk, log, ad and residue) held by the
 * JunkManager singleton. start adds the six category sizes into totalSize and the sizes of checked
 * items into selectedSize, then shows both on the view. Toggles from the view go through
 * addSelectedSize to keep selectedSize current. cleanSelected removes the checked items, shows
 * totalSize minus selectedSize as what remains and hands the cleaned items to the view. start must
 * run before cleanSelected, because both sizes it reports come from start and the later toggles.
 */
package com.telvevik.cleaner.presenter;

import android.content.Context;
import android.widget.TextView;

import com.telvevik.cleaner.view.CleanAllView;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.manager.JunkManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CleanAllPresenter extends BasePresenter<CleanAllView> {
    /**
     * Sum of the sizes of checked items, set up in start and changed afterwards only by
     * addSelectedSize.
     */
    private long selectedSize;
    /**
     * Sum of the six category sizes, read once in start and not read again after a clean.
     */
    private long totalSize;
    /**
     * Rebuilt on every cleanSelected call and passed to onCleanFinished.
     */
    private ArrayList<JunkInfo> junkList;

    public CleanAllPresenter(CleanAllView view, Context context) {
        super(view, context);
    }

    @Override
    public void start() {
        super.start();
        this.view.initView();
        // The total comes from the manager's per-category size getters, not from item sizes, so it
        // counts checked and unchecked items alike.
        this.totalSize = (JunkManager.getInstance(context).getTempSize() + JunkManager.getInstance(context).getCacheSize() + JunkManager.getInstance(context).getApkSize() + JunkManager.getInstance(context).getLogSize() + JunkManager.getInstance(context).getAdSize() + JunkManager.getInstance(context).getResidueSize());
        // selectedSize is not reset here, so each further call of start adds the checked sizes
        // again on top of the current value; for example, checked items of 100 and 250 give 350
        // after one start.
        for (JunkInfo ji : JunkManager.getInstance(context).getCacheList())
            if (ji.checked) {
                this.selectedSize += ji.size;
            }
        for (JunkInfo ji : JunkManager.getInstance(context).getTempList())
            if (ji.checked) {
                this.selectedSize += ji.size;
            }
        for (JunkInfo ji : JunkManager.getInstance(context).getAdList())
            if (ji.checked) {
                this.selectedSize += ji.size;
            }
        for (JunkInfo ji : JunkManager.getInstance(context).getLogList())
            if (ji.checked) {
                this.selectedSize += ji.size;
            }
        for (JunkInfo ji : JunkManager.getInstance(context).getApkList())
            if (ji.checked) {
                this.selectedSize += ji.size;
            }
        for (JunkInfo ji : JunkManager.getInstance(context).getResidueList())
            if (ji.checked) {
                this.selectedSize += ji.size;
            }
        this.view.showTotalSize(this.totalSize);
        // start passes true as the first argument, while later updates from addSelectedSize pass
        // false.
        this.view.showSelectedSize(true, this.selectedSize);
        // Nothing has been cleaned yet, so the remaining size shown equals the total.
        this.view.showRemainingSize(this.totalSize);
        this.view.onClick();
    }

    public void reportProgress(long remainingSize) {
        this.view.showRemainingSize(remainingSize);
    }

    /**
     * Adds or subtracts one item's size with no lower bound; for example, 350 with an unchecked
     * item of 100 becomes 250.
     */
    public void addSelectedSize(boolean add, long size) {
        if (add)
            this.selectedSize += size;
        else
            this.selectedSize -= size;
        this.view.showSelectedSize(false, this.selectedSize);
    }

    public void showCacheList() {
        this.view.showCacheList(JunkManager.getInstance(context).getCacheSize(), JunkManager.getInstance(context).getCacheList());
    }

    public void showTempList() {
        this.view.showTempList(JunkManager.getInstance(context).getTempSize(), JunkManager.getInstance(context).getTempList());
    }

    public void showApkList() {
        this.view.showApkList(JunkManager.getInstance(context).getApkSize(), JunkManager.getInstance(context).getApkList());
    }

    public void showLogList() {
        this.view.showLogList(JunkManager.getInstance(context).getLogSize(), JunkManager.getInstance(context).getLogList());
    }

    public void showAdList() {
        this.view.showAdList(JunkManager.getInstance(context).getAdSize(), JunkManager.getInstance(context).getAdList());
    }

    public void showResidueList() {
        this.view.showResidueList(JunkManager.getInstance(context).getResidueSize(), JunkManager.getInstance(context).getResidueList());
    }

    public void showAllLists() {
        showCacheList();
        showTempList();
        showApkList();
        showLogList();
        showAdList();
        showResidueList();
    }

    @Override
    public void bindSizeText(long size, TextView textView) {
        super.bindSizeText(size, textView);
        // The base method does nothing, so the formatting is left to the view.
        this.view.bindSizeText(size, textView);
    }

    /**
     * For the cache category and the five other lists, only checked items are removed from the
     * manager.
     * When collectCleaned is true, the whole cache list and the other removed items are collected
     * in junkList for the view; otherwise junkList stays empty.
     */
    public void cleanSelected(boolean collectCleaned, List<JunkInfo> cacheList, List<JunkInfo> tempList, List<JunkInfo> apkList, List<JunkInfo> logList, List<JunkInfo> adList, List<JunkInfo> residueList) {
        this.junkList = new ArrayList();
        if (collectCleaned)
            this.junkList.addAll(JunkManager.getInstance(context).getCacheList());
        // The manager's whole cache is emptied here whatever the checked flags of its items are,
        // so the cache items are collected before this call.
        JunkManager.getInstance(context).clearCache();
        // Each list passed in is walked, and every checked item is removed from the manager
        // through the matching remove method.
        Iterator<JunkInfo> tempIterator = tempList.iterator();
        while (tempIterator.hasNext()) {
            JunkInfo junk = tempIterator.next();
            if (junk.checked) {
                JunkManager.getInstance(context).removeTemp(junk);
                if (collectCleaned)
                    this.junkList.add(junk);
            }
        }
        Iterator<JunkInfo> apkIterator = apkList.iterator();
        while (apkIterator.hasNext()) {
            JunkInfo junk = apkIterator.next();
            if (junk.checked) {
                JunkManager.getInstance(context).removeApk(junk);
                if (collectCleaned)
                    this.junkList.add(junk);
            }
        }
        Iterator<JunkInfo> logIterator = logList.iterator();
        while (logIterator.hasNext()) {
            JunkInfo junk = logIterator.next();
            if (junk.checked) {
                JunkManager.getInstance(context).removeLog(junk);
                if (collectCleaned)
                    this.junkList.add(junk);
            }
        }
        Iterator<JunkInfo> adIterator = adList.iterator();
        while (adIterator.hasNext()) {
            JunkInfo junk = adIterator.next();
            if (junk.checked) {
                JunkManager.getInstance(context).removeAd(junk);
                if (collectCleaned)
                    this.junkList.add(junk);
            }
        }
        Iterator<JunkInfo> residueIterator = residueList.iterator();
        while (residueIterator.hasNext()) {
            JunkInfo junk = residueIterator.next();
            if (junk.checked) {
                JunkManager.getInstance(context).removeResidue(junk);
                if (collectCleaned)
                    this.junkList.add(junk);
            }
        }
        // The remaining size uses the total from start and the current selection, not a fresh read
        // from the manager; for example, a total of 1000 and a selection of 600 show 400.
        reportProgress(this.totalSize - this.selectedSize);
        this.view.onCleanFinished(collectCleaned, this.junkList, this.selectedSize);
    }
}
