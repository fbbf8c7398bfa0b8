package com.telvevik.cleaner.view;

import com.telvevik.mcleaner.entity.JunkInfo;

import java.util.List;

/**
 * View side of UninstallPresenter. The three lists arrive sorted by name, by install time and
 * by size.
 */
public interface JunkScanListener {
    void initSelectedSize(long size);

    void onClick();

    void initView();

    void updateSelectedSize(long size);

    void showAppLists(List<JunkInfo> byName, List<JunkInfo> byTime, List<JunkInfo> bySize);
}
