package com.cynovio.android;

import android.util.Log;

/**
 * Logging helper that prefixes messages with "[CYNOVIO] " and drops those below the current level.
 */
public class a_2 {

    /**
     * Level values match the android.util.Log constants, so they can be passed straight to
     * Log.println.
     */
    public final static int a = 2; // Log.VERBOSE
    public final static int b = 3; // Log.DEBUG
    public final static int c = 4; // Log.INFO
    public final static int d = 5; // Log.WARN
    public final static int e = 6; // Log.ERROR
    public final static int f = 7; // Log.ASSERT

    /**
     * Threshold starts at WARN, so verbose, debug and info messages are dropped until k lowers it.
     */
    private static int g = d;

    public static void a(String tag, String message) {
        j(b, tag, message, null);
    }

    public static void b(String tag, String message, Throwable throwable) {
        j(b, tag, message, throwable);
    }

    public static void c(String tag, String message) {
        j(e, tag, message, null);
    }

    public static void d(String tag, String message, Throwable throwable) {
        j(e, tag, message, throwable);
    }

    public static int e() {
        return g;
    }

    public static void f(String tag, String message) {
        j(c, tag, message, null);
    }

    public static void g(String tag, String message, Throwable throwable) {
        j(c, tag, message, throwable);
    }

    /**
     * Passes when the level is at or above the threshold; with threshold 5, levels 5, 6 and 7 are
     * printed.
     */
    static boolean h(int level) {
        return level >= e();
    }

    public static void i(int level, String tag, String message) {
        j(level, tag, message, null);
    }

    /**
     * A null message still prints the prefix. A throwable's stack trace is appended after a
     * newline.
     */
    public static void j(int level, String tag, String message, Throwable throwable) {
        if (h(level)) {
            String msg = "[CYNOVIO] ";
            if (message != null)
                msg += message;
            if (throwable != null) {
                msg += "\n";
                msg += Log.getStackTraceString(throwable);
            }

            Log.println(level, tag, msg);
        }
    }

    /**
     * No range check is made; a threshold above 7 suppresses every message.
     */
    public static void k(int level) {
        a_2.g = level;
    }

    public static void l(String tag, String message) {
        j(a, tag, message, null);
    }

    public static void m(String tag, String message, Throwable throwable) {
        j(a, tag, message, throwable);
    }

    public static void n(String tag, String message) {
        j(d, tag, message, null);
    }

    public static void o(String tag, String message, Throwable throwable) {
        j(d, tag, message, throwable);
    }

    public static void p(String tag, Throwable throwable) {
        j(d, tag, null, throwable);
    }

    public static void q(String tag, String message) {
        j(f, tag, message, null);
    }

    public static void r(String tag, String message, Throwable throwable) {
        j(f, tag, message, throwable);
    }

    public static void s(String tag, Throwable throwable) {
        j(f, tag, null, throwable);
    }
}
