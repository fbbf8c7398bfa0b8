package com.telvevik.cleaner.presenter;

import com.telvevik.mcleaner.entity.JunkInfo;

import java.util.Comparator;

/**
 * Orders items by dataSize ascending, smallest first. Equal sizes compare as 0.
 */
class SizeComparator
        implements Comparator<JunkInfo> {
    @Override
    public int compare(JunkInfo lhs, JunkInfo rhs) {
        return compareSize(lhs, rhs);
    }

    public int compareSize(JunkInfo lhs, JunkInfo rhs) {
        if (lhs.dataSize == rhs.dataSize)
            return 0;
        if (lhs.dataSize < rhs.dataSize)
            return -1;
        else
            return 1;
    }
}
