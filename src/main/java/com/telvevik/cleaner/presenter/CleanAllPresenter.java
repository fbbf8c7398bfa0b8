package com.telvevik.cleaner.presenter;

import android.content.Context;
import android.widget.TextView;

import com.telvevik.cleaner.view.CleanAllView;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.manager.JunkManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Presenter for cleaning all six junk categories. It keeps the total and selected byte counts
 * shown by the view.
 */
public class CleanAllPresenter extends BasePresenter<CleanAllView> {
    private long selectedSize;
    private long totalSize;
    private ArrayList<JunkInfo> junkList;

    public CleanAllPresenter(CleanAllView paramView, Context paramContext) {
        super(paramView, paramContext);
    }

    @Override
    public void start() {
        super.start();
        this.view.initView();
        // The total covers every item in all six categories, checked or not. Example: 10 MB temp
        // plus 5 MB cache, with the rest empty, gives 15 MB.
        this.totalSize = (JunkManager.getInstance(context).getTempSize() + JunkManager.getInstance(context).getCacheSize() + JunkManager.getInstance(context).getApkSize() + JunkManager.getInstance(context).getLogSize() + JunkManager.getInstance(context).getAdSize() + JunkManager.getInstance(context).getResidueSize());
        // selectedSize is not reset here. Checked sizes add onto whatever value it already holds.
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
        this.view.showSelectedSize(true, this.selectedSize);
        // Remaining starts equal to the total because nothing has been removed yet.
        this.view.showRemainingSize(this.totalSize);
        this.view.onClick();
    }

    public void reportProgress(long paramLong) {
        this.view.showRemainingSize(paramLong);
    }

    /**
     * true adds the bytes and false subtracts them. The view gets false where start() passes true.
     */
    public void addSelectedSize(boolean paramBoolean, long paramLong) {
        if (paramBoolean)
            this.selectedSize += paramLong;
        else
            this.selectedSize -= paramLong;
        this.view.showSelectedSize(false, this.selectedSize);
    }

    public void showCacheList() {
        ((CleanAllView) this.view).showCacheList(JunkManager.getInstance(context).getCacheSize(), JunkManager.getInstance(context).getCacheList());
    }

    public void showTempList() {
        ((CleanAllView) this.view).showTempList(JunkManager.getInstance(context).getTempSize(), JunkManager.getInstance(context).getTempList());
    }

    public void showApkList() {
        ((CleanAllView) this.view).showApkList(JunkManager.getInstance(context).getApkSize(), JunkManager.getInstance(context).getApkList());
    }

    public void showLogList() {
        ((CleanAllView) this.view).showLogList(JunkManager.getInstance(context).getLogSize(), JunkManager.getInstance(context).getLogList());
    }

    public void showAdList() {
        ((CleanAllView) this.view).showAdList(JunkManager.getInstance(context).getAdSize(), JunkManager.getInstance(context).getAdList());
    }

    public void showResidueList() {
        ((CleanAllView) this.view).showResidueList(JunkManager.getInstance(context).getResidueSize(), JunkManager.getInstance(context).getResidueList());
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
    public void bindSizeText(long paramLong, TextView paramTextView) {
        super.bindSizeText(paramLong, paramTextView);
        this.view.bindSizeText(paramLong, paramTextView);
    }

    /**
     * For the cache category and lists 2 to 6, only checked items are removed from the manager.
     * When paramBoolean is true, the whole cache list and the other removed items are collected
     * in junkList for the view; otherwise junkList stays empty.
     */
    public void cleanSelected(boolean paramBoolean, List<JunkInfo> paramList1, List<JunkInfo> paramList2, List<JunkInfo> paramList3, List<JunkInfo> paramList4, List<JunkInfo> paramList5, List<JunkInfo> paramList6) {
        this.junkList = new ArrayList();
        if (paramBoolean)
            this.junkList.addAll(JunkManager.getInstance(context).getCacheList());
        JunkManager.getInstance(context).clearCache();
        Iterator<JunkInfo> localIterator1 = paramList2.iterator();
        while (localIterator1.hasNext()) {
            JunkInfo localJunkInfo5 = localIterator1.next();
            if (localJunkInfo5.checked) {
                JunkManager.getInstance(context).removeTemp(localJunkInfo5);
                if (paramBoolean)
                    this.junkList.add(localJunkInfo5);
            }
        }
        Iterator<JunkInfo> localIterator2 = paramList3.iterator();
        while (localIterator2.hasNext()) {
            JunkInfo localJunkInfo4 = localIterator2.next();
            if (localJunkInfo4.checked) {
                JunkManager.getInstance(context).removeApk(localJunkInfo4);
                if (paramBoolean)
                    this.junkList.add(localJunkInfo4);
            }
        }
        Iterator<JunkInfo> localIterator3 = paramList4.iterator();
        while (localIterator3.hasNext()) {
            JunkInfo localJunkInfo3 = localIterator3.next();
            if (localJunkInfo3.checked) {
                JunkManager.getInstance(context).removeLog(localJunkInfo3);
                if (paramBoolean)
                    this.junkList.add(localJunkInfo3);
            }
        }
        Iterator<JunkInfo> localIterator4 = paramList5.iterator();
        while (localIterator4.hasNext()) {
            JunkInfo localJunkInfo2 = localIterator4.next();
            if (localJunkInfo2.checked) {
                JunkManager.getInstance(context).removeAd(localJunkInfo2);
                if (paramBoolean)
                    this.junkList.add(localJunkInfo2);
            }
        }
        Iterator<JunkInfo> localIterator5 = paramList6.iterator();
        while (localIterator5.hasNext()) {
            JunkInfo localJunkInfo1 = localIterator5.next();
            if (localJunkInfo1.checked) {
                JunkManager.getInstance(context).removeResidue(localJunkInfo1);
                if (paramBoolean)
                    this.junkList.add(localJunkInfo1);
            }
        }
        // Remaining is total minus selected. Example: 15 MB total with 12 MB selected reports 3 MB
        // left.
        reportProgress(this.totalSize - this.selectedSize);
        this.view.onCleanFinished(paramBoolean, this.junkList, this.selectedSize);
    }
}
