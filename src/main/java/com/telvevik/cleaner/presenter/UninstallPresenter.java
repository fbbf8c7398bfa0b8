/*
 * Drives uninstalling apps listed by the JunkManager singleton. start clears each app's checked
 * flag and fills three lists with the same app objects, sorted by name, by install time and by
 * ascending size. uninstallSelected opens the system uninstall screen for each checked app and
 * remembers those apps. removePackage is then called per package to drop the app from the manager,
 * the three lists and the selected size, along with one matching residue entry.
 */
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

public class UninstallPresenter extends BasePresenter<JunkScanListener> {
    private ArrayList<JunkInfo> sortedByName;
    private ArrayList<JunkInfo> sortedByInstallTime;
    private ArrayList<JunkInfo> sortedBySize;
    /**
     * Sum of the sizes of checked apps, changed through addSelectedSize.
     */
    private long selectedSize = 0L;
    private long selectedSizeTotal;
    /**
     * Apps sent to uninstall by the last uninstallSelected call; null until then.
     */
    private ArrayList<JunkInfo> selectedList;

    public UninstallPresenter(JunkScanListener view, Context context) {
        super(view, context);
    }

    @Override
    public void start() {
        super.start();
        this.selectedSizeTotal = JunkManager.getInstance(context).getResidueSize();
        this.sortedByName = new ArrayList();
        this.sortedByInstallTime = new ArrayList();
        this.sortedBySize = new ArrayList();
        ArrayList<JunkInfo> apps = JunkManager.getInstance(context).getAppList();
        Iterator<JunkInfo> iterator = apps.iterator();
        while (iterator.hasNext()) {
            JunkInfo app = iterator.next();
            // The flags are cleared on the manager's own objects, so selectedSize starting at 0
            // matches no app being checked.
            app.checked = false;
        }
        // All three lists hold the same objects, so a checked flag set through one list shows in
        // the others.
        this.sortedByName.addAll(apps);
        this.sortedByInstallTime.addAll(apps);
        this.sortedBySize.addAll(apps);
        Collections.sort(this.sortedByName, new NameComparator());
        Collections.sort(this.sortedByInstallTime, new InstallTimeComparator());
        Collections.sort(this.sortedBySize, new SizeComparator());
        this.view.initSelectedSize(this.selectedSize);
        this.view.onClick();
        this.view.initView();
    }

    public void addSelectedSize(boolean add, long size) {
        if (add)
            this.selectedSize += size;
        else
            this.selectedSize -= size;
        this.view.updateSelectedSize(this.selectedSize);
    }

    public void showList() {
        this.view.showAppLists(this.sortedByName, this.sortedByInstallTime, this.sortedBySize);
    }

    public void removePackage(String packageName) {
        // Nothing happens before uninstallSelected has run or when it found no checked app, and
        // the residue list is left alone as well.
        if ((this.selectedList == null) || (this.selectedList.size() == 0))
            return;
        Iterator<JunkInfo> selectedIterator = this.selectedList.iterator();
        while (selectedIterator.hasNext()) {
            JunkInfo app = selectedIterator.next();
            // The loop does not stop at the first match. Every selected entry with this package is
            // removed, and its size is subtracted.
            if (app.packageName.equals(packageName)) {
                JunkManager.getInstance(context).removeApp(app);
                this.sortedByName.remove(app);
                this.sortedByInstallTime.remove(app);
                this.sortedBySize.remove(app);
                // Example: a selected size of 900 drops to 600 when a 300 app is removed.
                addSelectedSize(false, app.size);
                this.view.showAppLists(this.sortedByName, this.sortedByInstallTime, this.sortedBySize);
            }
        }
        // drop only the first residue entry belonging to the removed package
        Iterator<JunkInfo> residueIterator = JunkManager.getInstance(context).getResidueList().iterator();
        while (residueIterator.hasNext()) {
            JunkInfo residue = residueIterator.next();
            if (TextUtils.equals(residue.packageName, packageName)) {
                JunkManager.getInstance(context).removeResidue(residue);
                return;
            }
        }
    }

    public void uninstallSelected(List<JunkInfo> apps) {
        // Replaces the previous selection, so removePackage matches only apps from the latest
        // call.
        this.selectedList = new ArrayList();
        Iterator<JunkInfo> iterator = apps.iterator();
        while (iterator.hasNext()) {
            JunkInfo app = iterator.next();
            if (app.checked) {
                this.selectedList.add(app);
                Intent intent = new Intent(Intent.ACTION_DELETE);
                // The package URI names the app the delete action targets, and one uninstall
                // screen is started for each checked app.
                intent.setData(Uri.parse("package:" + app.packageName));
                context.startActivity(intent);
            }
        }
    }
}
