/*
 * Thin static wrappers that write info and error lines to Android's logcat under the given tag.
 */
package com.obvifen.commonsdk;

import android.util.Log;

/**
 * The SDK's logcat output.
 */
public class QdLogger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
