/*
 * Static logging front end over android.util.Log. Every level-named method funnels into the
 * four-argument println, which compares the level with one shared static threshold, builds a
 * single message from the prefix, the text and the throwable's stack trace, and writes it with
 * Log.println. The threshold is process-wide and read on each call, so a setLevel call changes
 * what every later call from any class logs.
 */
package com.cynovio.android;

import android.util.Log;

/**
 * Logging helper that prefixes messages with "[CYNOVIO] " and drops those below the current level.
 */
public class Logger {

    /**
     * These are Log's own priority values, so isLoggable can order them numerically from VERBOSE
     * lowest to ASSERT highest, and println can pass them straight to Log.println.
     */
    public final static int VERBOSE = Log.VERBOSE;
    public final static int DEBUG = Log.DEBUG;
    public final static int INFO = Log.INFO;
    public final static int WARN = Log.WARN;
    public final static int ERROR = Log.ERROR;
    public final static int ASSERT = Log.ASSERT;

    /**
     * Threshold starts at WARN, so verbose, debug and info messages are dropped until setLevel
     * lowers it.
     */
    private static int level = WARN;

    public static void debug(String tag, String message) {
        println(DEBUG, tag, message, null);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        println(DEBUG, tag, message, throwable);
    }

    public static void error(String tag, String message) {
        println(ERROR, tag, message, null);
    }

    public static void error(String tag, String message, Throwable throwable) {
        println(ERROR, tag, message, throwable);
    }

    public static int getLevel() {
        return level;
    }

    public static void info(String tag, String message) {
        println(INFO, tag, message, null);
    }

    public static void info(String tag, String message, Throwable throwable) {
        println(INFO, tag, message, throwable);
    }

    /**
     * The parameter shadows the static field, so the threshold is read through getLevel(). With
     * the default WARN, ERROR passes and INFO is dropped.
     */
    static boolean isLoggable(int level) {
        return level >= getLevel();
    }

    public static void println(int level, String tag, String message) {
        println(level, tag, message, null);
    }

    public static void println(int level, String tag, String message, Throwable throwable) {
        if (isLoggable(level)) {
            String msg = "[CYNOVIO] ";
            // A null message adds nothing, so warn(tag, throwable) logs the prefix, a newline and
            // the stack trace.
            if (message != null)
                msg += message;
            if (throwable != null) {
                msg += "\n";
                msg += Log.getStackTraceString(throwable);
            }

            // The text and the stack trace go out in one call, so they share the same tag and
            // priority.
            Log.println(level, tag, msg);
        }
    }

    /**
     * Any int is kept without a range check; a value above ASSERT drops every message.
     */
    public static void setLevel(int level) {
        Logger.level = level;
    }

    public static void verbose(String tag, String message) {
        println(VERBOSE, tag, message, null);
    }

    public static void verbose(String tag, String message, Throwable throwable) {
        println(VERBOSE, tag, message, throwable);
    }

    public static void warn(String tag, String message) {
        println(WARN, tag, message, null);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        println(WARN, tag, message, throwable);
    }

    public static void warn(String tag, Throwable throwable) {
        println(WARN, tag, null, throwable);
    }

    public static void wtf(String tag, String message) {
        println(ASSERT, tag, message, null);
    }

    public static void wtf(String tag, String message, Throwable throwable) {
        println(ASSERT, tag, message, throwable);
    }

    public static void wtf(String tag, Throwable throwable) {
        println(ASSERT, tag, null, throwable);
    }
}
