/*
 * makeLogTag builds the tags that callers pass to the logging methods. LOGE always writes, LOGDEV
 * writes only in debug builds, and LOGD also writes in release builds when its tag is enabled.
 */
package com.valderen.sports.util;

import android.util.Log;

import com.valderen.sports.AppConfig;

/**
 * Log helpers: tags made from class names, debug lines only while the tag is loggable, and
 * developer lines only in debug builds.
 */
public class LogUtils {
    private static final String LOG_PREFIX = "vs_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    /**
     * Log.isLoggable rejects tags longer than 23 characters on older Android releases, so tags are
     * capped here.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(String str) {
        // With the three-character prefix, names of up to 20 characters stay whole. Longer names
        // are cut to 19, so "DividerItemDecoration" (21) becomes "vs_DividerItemDecorati", 22
        // characters.
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }
        return LOG_PREFIX + str;
    }

    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void LOGD(final String tag, String message) {
        // In release builds a line is written only when the tag has been enabled for DEBUG on the
        // device.
        if (AppConfig.DEBUG_BUILD || Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void LOGE(final String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGE(final String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }

    /** Developer logging: debug builds only. */
    public static void LOGDEV(final String tag, String message) {
        if (AppConfig.DEBUG_BUILD) {
            Log.d(tag, message);
        }
    }

    public static void LOGDEV(final String tag, String message, Throwable cause) {
        if (AppConfig.DEBUG_BUILD) {
            Log.d(tag, message, cause);
        }
    }
}
