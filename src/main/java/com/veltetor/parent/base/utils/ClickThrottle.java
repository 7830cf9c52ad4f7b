/*
 * Reports whether a click falls within 500 ms of the last click it accepted, using one static
 * timestamp shared by all callers.
 */
package com.veltetor.parent.base.utils;

public class ClickThrottle {

    private static long lastClickTime = 0;

    private static final long intervalMillis = 500;

    public static boolean isRapidClick() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastClickTime) > intervalMillis) {
            lastClickTime = now;
            return false;
        }
        return true;
    }
}
