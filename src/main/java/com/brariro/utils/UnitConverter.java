package com.brariro.utils;

public class UnitConverter {

    /**
     * The value in pixels at the given density, rounded: dip2px(10, 3) is 30.
     */
    public static int dip2px(float value, float scale) {
        return (int) (value * scale + 0.5f);
    }
}
