package com.telvevik.cleaner.presenter;

/**
 * Told by RamAdapter when a row is ticked or unticked and when an app goes to the Ram white list.
 */
public interface RamSelectionListener {
    void onSelectionChanged(boolean checked, long memorySize);

    void onAddedToWhiteList(String packageName);
}
