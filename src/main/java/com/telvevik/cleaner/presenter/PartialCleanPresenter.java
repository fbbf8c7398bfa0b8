/*
 * Presenter for cleaning five junk categories (cache, temp, apk, log and ad) from the JunkManager
 * singleton, leaving out the residue category. start adds the five category sizes into totalSize
 * and the checked item sizes into selectedSize, then shows both. addSelectedSize keeps
 * selectedSize in step with the view's toggles. cleanSelected removes the checked items, shows
 * what remains and passes the collected items to the view. start must run first, because
 * cleanSelected reports sizes computed there.
 */
package com.telvevik.cleaner.presenter;

import android.content.Context;
import android.widget.TextView;

import com.telvevik.cleaner.view.CleanView;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.manager.JunkManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PartialCleanPresenter extends BasePresenter<CleanView> {
    private long selectedSize;
    /**
     * Sum of the five category sizes from start; residue is not counted.
     */
    private long totalSize;
    /**
     * A new list on each cleanSelected call.
     */
    private ArrayList<JunkInfo> junkList;

    public PartialCleanPresenter(CleanView view, Context context) {
        super(view, context);
    }

    @Override
    public void start() {
        super.start();
        this.view.initView();
        // Uses the manager's category totals, so unchecked items count too.
        this.totalSize = (JunkManager.getInstance(context).getTempSize() + JunkManager.getInstance(context).getCacheSize() + JunkManager.getInstance(context).getApkSize() + JunkManager.getInstance(context).getLogSize() + JunkManager.getInstance(context).getAdSize());
        // selectedSize keeps its earlier value, so a second start adds the checked sizes on top of
        // it.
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
        this.view.showTotalSize(this.totalSize);
        this.view.showSelectedSize(true, this.selectedSize);
        // Before any clean, the remaining size equals the total.
        this.view.showRemainingSize(this.totalSize);
        this.view.onClick();
    }

    /**
     * Forwards to the view; cleanSelected also uses it for the final figure.
     */
    public void reportProgress(long remainingSize) {
        this.view.showRemainingSize(remainingSize);
    }

    public void showAllLists() {
        showCacheList();
        showTempList();
        showApkList();
        showLogList();
        showAdList();
    }

    /**
     * Example: selectedSize 500 with add false and size 200 gives 300, shown with false as the
     * first argument.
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

    @Override
    public void bindSizeText(long size, TextView textView) {
        super.bindSizeText(size, textView);
        // The inherited method is empty, so the view does the formatting.
        this.view.bindSizeText(size, textView);
    }

    /**
     * junkList is filled whatever collectCleaned is. It gets the whole cache plus the checked items
     * of adList. Checked items of the temp, apk and log lists are removed from the manager but not
     * collected.
     */
    public void cleanSelected(boolean collectCleaned, List<JunkInfo> cacheList, List<JunkInfo> tempList, List<JunkInfo> apkList, List<JunkInfo> logList, List<JunkInfo> adList) {
        this.junkList = new ArrayList();
        this.junkList.addAll(JunkManager.getInstance(context).getCacheList());
        // Clears the manager's entire cache whatever the checked flags are; the cache items were
        // collected just before.
        JunkManager.getInstance(context).clearCache();
        // Removal goes to the manager, with one remove call for each checked item of the list
        // passed in.
        Iterator<JunkInfo> tempIterator = tempList.iterator();
        while (tempIterator.hasNext()) {
            JunkInfo junk = tempIterator.next();
            if (junk.checked)
                JunkManager.getInstance(context).removeTemp(junk);
        }
        Iterator<JunkInfo> apkIterator = apkList.iterator();
        while (apkIterator.hasNext()) {
            JunkInfo junk = apkIterator.next();
            if (junk.checked)
                JunkManager.getInstance(context).removeApk(junk);
        }
        Iterator<JunkInfo> logIterator = logList.iterator();
        while (logIterator.hasNext()) {
            JunkInfo junk = logIterator.next();
            if (junk.checked)
                JunkManager.getInstance(context).removeLog(junk);
        }
        Iterator<JunkInfo> adIterator = adList.iterator();
        while (adIterator.hasNext()) {
            JunkInfo junk = adIterator.next();
            if (junk.checked) {
                JunkManager.getInstance(context).removeAd(junk);
                this.junkList.add(junk);
            }
        }
        // The remaining size is totalSize minus the current selectedSize; for example, a total of
        // 800 and a selection of 300 show 500.
        reportProgress(this.totalSize - this.selectedSize);
        // collectCleaned is only forwarded here; it does not change what junkList holds.
        this.view.onCleanFinished(collectCleaned, this.junkList, this.selectedSize);
    }
}
