package com.telvevik.cleaner.presenter;

import android.content.Context;
import android.widget.TextView;

import com.telvevik.cleaner.view.CleanView;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.manager.JunkManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Like CleanAllPresenter, but the total and the selected sum cover only five categories and leave
 * out residue.
 */
public class PartialCleanPresenter extends BasePresenter<CleanView> {
    private long selectedSize;
    private long totalSize;
    private ArrayList<JunkInfo> junkList;

    public PartialCleanPresenter(CleanView paramCleanView, Context paramContext) {
        super(paramCleanView, paramContext);
    }

    @Override
    public void start() {
        super.start();
        this.view.initView();
        // The residue size is not part of this total.
        this.totalSize = (JunkManager.getInstance(context).getTempSize() + JunkManager.getInstance(context).getCacheSize() + JunkManager.getInstance(context).getApkSize() + JunkManager.getInstance(context).getLogSize() + JunkManager.getInstance(context).getAdSize());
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
        this.view.showRemainingSize(this.totalSize);
        this.view.onClick();
    }

    public void reportProgress(long paramLong) {
        this.view.showRemainingSize(paramLong);
    }

    public void showAllLists() {
        showCacheList();
        showTempList();
        showApkList();
        showLogList();
        showAdList();
    }

    public void addSelectedSize(boolean paramBoolean, long paramLong) {
        if (paramBoolean)
            this.selectedSize += paramLong;
        else
            this.selectedSize -= paramLong;
        this.view.showSelectedSize(false, this.selectedSize);
    }

    public void showCacheList() {
        ((CleanView) this.view).showCacheList(JunkManager.getInstance(context).getCacheSize(), JunkManager.getInstance(context).getCacheList());
    }

    public void showTempList() {
        ((CleanView) this.view).showTempList(JunkManager.getInstance(context).getTempSize(), JunkManager.getInstance(context).getTempList());
    }

    public void showApkList() {
        ((CleanView) this.view).showApkList(JunkManager.getInstance(context).getApkSize(), JunkManager.getInstance(context).getApkList());
    }

    public void showLogList() {
        ((CleanView) this.view).showLogList(JunkManager.getInstance(context).getLogSize(), JunkManager.getInstance(context).getLogList());
    }

    public void showAdList() {
        ((CleanView) this.view).showAdList(JunkManager.getInstance(context).getAdSize(), JunkManager.getInstance(context).getAdList());
    }

    @Override
    public void bindSizeText(long paramLong, TextView paramTextView) {
        super.bindSizeText(paramLong, paramTextView);
        this.view.bindSizeText(paramLong, paramTextView);
    }

    /**
     * junkList is filled whatever paramBoolean is. It gets the whole cache plus the checked items
     * of paramList5. Checked items of lists 2 to 4 are removed from the manager but not collected.
     */
    public void cleanSelected(boolean paramBoolean, List<JunkInfo> paramList1, List<JunkInfo> paramList2, List<JunkInfo> paramList3, List<JunkInfo> paramList4, List<JunkInfo> paramList5) {
        this.junkList = new ArrayList();
        // The cache items are copied before clearCache, so they survive in junkList.
        this.junkList.addAll(JunkManager.getInstance(context).getCacheList());
        JunkManager.getInstance(context).clearCache();
        Iterator<JunkInfo> localIterator1 = paramList2.iterator();
        while (localIterator1.hasNext()) {
            JunkInfo localJunkInfo5 = localIterator1.next();
            if (localJunkInfo5.checked)
                JunkManager.getInstance(context).removeTemp(localJunkInfo5);
        }
        Iterator<JunkInfo> localIterator2 = paramList3.iterator();
        while (localIterator2.hasNext()) {
            JunkInfo localJunkInfo4 = localIterator2.next();
            if (localJunkInfo4.checked)
                JunkManager.getInstance(context).removeApk(localJunkInfo4);
        }
        Iterator<JunkInfo> localIterator3 = paramList4.iterator();
        while (localIterator3.hasNext()) {
            JunkInfo localJunkInfo3 = localIterator3.next();
            if (localJunkInfo3.checked)
                JunkManager.getInstance(context).removeLog(localJunkInfo3);
        }
        Iterator<JunkInfo> localIterator4 = paramList5.iterator();
        while (localIterator4.hasNext()) {
            JunkInfo localJunkInfo1 = localIterator4.next();
            if (localJunkInfo1.checked) {
                JunkManager.getInstance(context).removeAd(localJunkInfo1);
                this.junkList.add(localJunkInfo1);
            }
        }
        // Example: 20 MB total with 8 MB selected reports 12 MB remaining.
        reportProgress(this.totalSize - this.selectedSize);
        this.view.onCleanFinished(paramBoolean, this.junkList, this.selectedSize);
    }
}
