/*
 * Sorts descending on time: the larger value comes first and equal values compare as 0.
 */
package com.telvevik.cleaner.presenter;

import com.telvevik.mcleaner.entity.JunkInfo;

import java.util.Comparator;

/**
 * Orders apps by install time, newest first.
 */
class InstallTimeComparator
        implements Comparator<JunkInfo> {
    @Override
    public int compare(JunkInfo lhs, JunkInfo rhs) {
        // Comparing directly avoids subtracting two longs and narrowing the result to int.
        if (lhs.time == rhs.time)
            return 0;
        if (lhs.time > rhs.time)
            return -1;
        else
            return 1;
    }
}
