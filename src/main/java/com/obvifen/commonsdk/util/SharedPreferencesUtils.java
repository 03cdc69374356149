/*
 * Stores and reads simple values in one private SharedPreferences file, choosing the typed
 * accessor by the runtime class of the value or default. Integer, Boolean, Float and Long use
 * their own accessors, and anything else is kept as its string form.
 */
package com.obvifen.commonsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values, kept by the type of the value (or of the default when reading).
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "qd_common_sdk";

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The default decides the type. For example, get(ctx, "n", 0) reads an int. If the stored
        // value has another type, SharedPreferences throws ClassCastException.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default reads the value as a string with null as fallback. Any other default
        // type, such as a Double, is turned into a string for the lookup.
        return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }

    /**
     * Written with commit, so a value put just before the process dies is on disk.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A null value is stored through putString(null), which removes the key.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.commit();
    }
}
