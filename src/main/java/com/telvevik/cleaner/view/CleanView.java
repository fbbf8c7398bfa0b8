package com.telvevik.cleaner.view;

import android.widget.TextView;

import com.telvevik.mcleaner.entity.JunkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The junk screen as PartialCleanPresenter drives it: five junk categories, their sizes and the
 * end of a clean.
 */
public interface CleanView {
    void initView();

    void showTotalSize(long size);

    void showSelectedSize(boolean init, long size);

    void showRemainingSize(long size);

    void onClick();

    void showCacheList(long size, List<JunkInfo> list);

    void showTempList(long size, List<JunkInfo> list);

    void showApkList(long size, List<JunkInfo> list);

    void showLogList(long size, List<JunkInfo> list);

    void showAdList(long size, List<JunkInfo> list);

    void bindSizeText(long size, TextView textView);

    void onCleanFinished(boolean collect, ArrayList<JunkInfo> junkList, long selectedSize);
}
