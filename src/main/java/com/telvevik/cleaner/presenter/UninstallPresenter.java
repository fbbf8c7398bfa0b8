package com.telvevik.cleaner.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telvevik.cleaner.view.JunkScanListener;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.manager.JunkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Presenter for the uninstall screen. It shows the same app list sorted three ways: by name, by
 * install time and by size.
 */
public class UninstallPresenter extends BasePresenter<JunkScanListener> {
    private ArrayList<JunkInfo> sortedListA;
    private ArrayList<JunkInfo> sortedListB;
    private ArrayList<JunkInfo> sortedListC;
    private long selectedSize = 0L;
    private long selectedSizeTotal;
    private ArrayList<JunkInfo> selectedList;

    public UninstallPresenter(JunkScanListener paramJunkScanListener, Context paramContext) {
        super(paramJunkScanListener, paramContext);
    }

    @Override
    public void start() {
        super.start();
        this.selectedSizeTotal = JunkManager.getInstance(context).getResidueSize();
        this.sortedListA = new ArrayList();
        this.sortedListB = new ArrayList();
        this.sortedListC = new ArrayList();
        // Every app's checked flag is cleared first, so the selection starts empty.
        ArrayList<JunkInfo> localArrayList = JunkManager.getInstance(context).getAppList();
        Iterator localIterator = localArrayList.iterator();
        while (localIterator.hasNext()) {
            JunkInfo localJunkInfo2 = (JunkInfo) localIterator.next();
            localJunkInfo2.checked = false;
        }
        // The three lists share the same JunkInfo objects, so removing an app means removing it
        // from all three.
        this.sortedListA.addAll(localArrayList);
        this.sortedListB.addAll(localArrayList);
        this.sortedListC.addAll(localArrayList);
        Collections.sort(this.sortedListA, new NameComparator());
        Collections.sort(this.sortedListB, new InstallTimeComparator());
        Collections.sort(this.sortedListC, new SizeComparator());
        this.view.initSelectedSize(this.selectedSize);
        this.view.onClick();
        this.view.initView();
    }

    public void addSelectedSize(boolean paramBoolean, long paramLong) {
        if (paramBoolean)
            this.selectedSize += paramLong;
        else
            this.selectedSize -= paramLong;
        this.view.updateSelectedSize(this.selectedSize);
    }

    public void showList() {
        ((JunkScanListener) this.view).showAppLists(this.sortedListA, this.sortedListB, this.sortedListC);
    }

    public void removePackage(String paramString) {
        // Returns at once until uninstallSelected has recorded a non-empty batch. Only packages
        // from that batch are handled.
        if ((this.selectedList == null) || (this.selectedList.size() == 0))
            return;
        Iterator localIterator1 = this.selectedList.iterator();
        while (localIterator1.hasNext()) {
            JunkInfo localJunkInfo4 = (JunkInfo) localIterator1.next();
            // The loop does not stop at the first match. Every selected entry with this package is
            // removed, and its size is subtracted.
            if (localJunkInfo4.packageName.equals(paramString)) {
                JunkManager.getInstance(context).removeApp(localJunkInfo4);
                this.sortedListA.remove(localJunkInfo4);
                this.sortedListB.remove(localJunkInfo4);
                this.sortedListC.remove(localJunkInfo4);
                addSelectedSize(false, localJunkInfo4.size);
                ((JunkScanListener) this.view).showAppLists(this.sortedListA, this.sortedListB, this.sortedListC);
            }
        }
        // drop only the first residue entry belonging to the removed package
        Iterator localIterator2 = JunkManager.getInstance(context).getResidueList().iterator();
        while (localIterator2.hasNext()) {
            JunkInfo localJunkInfo2 = (JunkInfo) localIterator2.next();
            if (TextUtils.equals(localJunkInfo2.packageName, paramString)) {
                JunkManager.getInstance(context).removeResidue(localJunkInfo2);
                return;
            }
        }
    }

    /**
     * selectedList is replaced on each call. One system uninstall screen is started per checked
     * item.
     */
    public void uninstallSelected(List<JunkInfo> paramList) {
        this.selectedList = new ArrayList();
        Iterator localIterator = paramList.iterator();
        while (localIterator.hasNext()) {
            JunkInfo localJunkInfo = (JunkInfo) localIterator.next();
            if (localJunkInfo.checked) {
                this.selectedList.add(localJunkInfo);
                Intent localIntent = new Intent("android.intent.action.DELETE");
                // The package: URI tells ACTION_DELETE which app to uninstall.
                localIntent.setData(Uri.parse("package:" + localJunkInfo.packageName));
                context.startActivity(localIntent);
            }
        }
    }
}
