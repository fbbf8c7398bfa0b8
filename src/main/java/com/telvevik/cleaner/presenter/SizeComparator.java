package com.telvevik.cleaner.presenter;

import com.telvevik.mcleaner.entity.JunkInfo;

import java.util.Comparator;

/**
 * Orders items by size ascending, smallest first. Equal sizes compare as 0.
 */
class SizeComparator
        implements Comparator<JunkInfo> {
    @Override
    public int compare(JunkInfo lhs, JunkInfo rhs) {
        return compareSize(lhs, rhs);
    }

    public int compareSize(JunkInfo lhs, JunkInfo rhs) {
        if (lhs.size == rhs.size)
            return 0;
        if (lhs.size < rhs.size)
            return -1;
        else
            return 1;
    }
}
