/*
 * Converts degrees to radians by multiplying by pi/180, so 180 gives pi.
 */
package com.renmetor.flux.utils;

public class MathUtils {

    private static final String TAG = MathUtils.class.getSimpleName();

    public static double toRadians(double angle) {
        return Math.PI * angle / 180.0;
    }
}
