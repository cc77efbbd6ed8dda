/*
 * Wraps android.util.Log so that output appears only while MyApplication.DEBUG_MODE is true. Each
 * method ends in a guarded Log.d, Log.i or Log.e call. The overloads without a tag use
 * "MusicPlayer". With the flag off, every call writes nothing, including errors.
 */
package com.dallavan.musicplayer.media;

import android.util.Log;

import com.dallavan.musicplayer.MyApplication;

/**
 * android.util.Log wrappers that print only when MyApplication.DEBUG_MODE is on.
 */
public class Logger {
    private static final String TAG = "MusicPlayer";

    public static void log(String message) {
        log(TAG, message);
    }

    public static void log(String tag, String message) {
        if (MyApplication.DEBUG_MODE) {
            Log.d(tag, message);
        }
    }

    /**
     * Forwards to log, so it prints at debug level.
     */
    public static void logWithTag(String tag, String message) {
        log(tag, message);
    }

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void debug(String tag, String message) {
        if (MyApplication.DEBUG_MODE) {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (MyApplication.DEBUG_MODE) {
            Log.i(tag, message);
        }
    }

    /**
     * Errors are gated by the same flag, so failures reported here, such as
     * AppUtils.getDuration's, leave no trace when DEBUG_MODE is off.
     */
    public static void error(String message) {
        error(TAG, message);
    }

    public static void error(String tag, String message) {
        if (MyApplication.DEBUG_MODE) {
            Log.e(tag, message);
        }
    }
}
