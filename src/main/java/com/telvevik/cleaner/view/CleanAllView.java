package com.telvevik.cleaner.view;

import com.telvevik.mcleaner.entity.JunkInfo;

import java.util.List;

/**
 * The junk screen as CleanAllPresenter drives it: the five categories of CleanView plus the
 * residue of removed apps.
 */
public interface CleanAllView extends CleanView {
    void showResidueList(long size, List<JunkInfo> list);
}
