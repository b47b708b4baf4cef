// Stand-in for Replication's NumberUtils (com.buuz135.replication.util): number formatting and rounding helpers.
package com.buuz135.replication.util;

import java.util.Locale;

public class NumberUtils {
    private static final String[] SUFFIXES = {"", "K", "M", "B", "T", "P", "E"};

    public static String getFormatedBigNumber(double number) {
        int index = 0;
        double value = number;
        while (Math.abs(value) >= 1000 && index < SUFFIXES.length - 1) {
            value /= 1000;
            index++;
        }
        if (index == 0) return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.ROOT, "%.2f", value);
        return String.format(Locale.ROOT, "%.1f%s", value, SUFFIXES[index]);
    }

    public static double customCeil(double value) {
        double rounded = Math.rint(value * 1000) / 1000;
        return Math.ceil(rounded);
    }
}
