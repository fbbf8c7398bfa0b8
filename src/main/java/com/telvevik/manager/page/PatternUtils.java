/*
 * Compares unlock patterns by turning each into a string of cell indices.
 */
package com.telvevik.manager.page;

import java.util.Arrays;
import java.util.List;

public class PatternUtils {

    public static String toPatternString(List<SecurityPatternView.Cell> pattern) {
        if (pattern != null) {
            int size = pattern.size();
            byte[] ret = new byte[size];
            for (int i = 0; i < size; i++) {
                SecurityPatternView.Cell cell = pattern.get(i);
                // Each cell becomes row*3+column on a three-column grid, so row 1 column 2 is 5
                // and the pattern (0,0),(1,2) gives "[0, 5]".
                ret[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
            }
            return Arrays.toString(ret);
        }
        // A null pattern yields "", so two null patterns compare as the same, while an empty list
        // gives "[]".
        return "";
    }

    public static boolean samePattern(List<SecurityPatternView.Cell> pattern1, List<SecurityPatternView.Cell> pattern2) {
        return toPatternString(pattern1).equals(toPatternString(pattern2));
    }
}
