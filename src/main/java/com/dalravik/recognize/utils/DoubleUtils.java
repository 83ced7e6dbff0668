/*
 * Filters repeated recognitions: a word equal to the previous one within 1000 ms is reported as a
 * repeat.
 */
package com.dalravik.recognize.utils;

public class DoubleUtils {
    private static final long INTERVAL = 1000;
    private static String lastText;
    private static long lastTime;

    /**
     * True when the same text was recognized within the last second.
     */
    public static synchronized boolean isFastDoubleRecognize(String text) {
        long now = System.currentTimeMillis();
        // Each call records its text and time even when it is a repeat. So "a" at 0 ms gives
        // false, at 600 ms true, at 1500 ms true again (900 ms after the previous call), and at
        // 2600 ms false. A null text throws.
        boolean isDouble = text.equals(lastText) && now - lastTime < INTERVAL;
        lastText = text;
        lastTime = now;
        return isDouble;
    }
}
