package com.brariro.utils;

import java.text.NumberFormat;

public class NumberUtils {

    /**
     * The value as text with exactly that many fraction digits, e.g. 1.5 with 2 gives "1.50".
     */
    public static String setFractionDigits(double value, int digits) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        return format.format(value);
    }
}
