/*
 * Compares labels with the default-locale Collator, so the order follows language rules, not raw
 * character codes.
 */
package com.telvevik.cleaner.presenter;

import com.telvevik.mcleaner.entity.JunkInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders apps by their shown name, alphabetically.
 */
class NameComparator
        implements Comparator<JunkInfo> {
    private Collator collator = Collator.getInstance();

    @Override
    public int compare(JunkInfo lhs, JunkInfo rhs) {
        // A null label counts as an empty string, so it sorts first instead of throwing.
        return collator.compare(lhs.label == null ? "" : lhs.label, rhs.label == null ? "" : rhs.label);
    }
}
