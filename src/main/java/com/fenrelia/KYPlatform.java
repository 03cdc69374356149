package com.fenrelia;

import android.app.Activity;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import java.lang.reflect.InvocationTargetException;

/**
 * The bridge between the game script and the platform. The script calls call() with the method's
 * name in [0] and its fields from [1]; the platform answers the script with callback().
 */
public class KYPlatform {
    private static final String TAG = "KYPlatform";
    /**
     * Must be set before call or getActivity; both use it without a check.
     */
    private static BasePlatform platform;

    public static void setPlatform(BasePlatform p) {
        platform = p;
    }

    public static Activity getActivity() {
        return platform._app;
    }

    /**
     * Calls the platform's method named params[0], the one that takes the whole list if there is
     * one, else the one without arguments; answers its result as text ("" for none).
     */
    public static String call(String[] params) throws Throwable {
        Object result;
        try {
            try {
                // The cast keeps the array as one argument instead of spreading it as varargs.
                // getMethod finds public methods only, inherited ones included.
                result = platform.getClass().getMethod(params[0], String[].class).invoke(platform, (Object) params);
            } catch (NoSuchMethodException e) {
                // Used when there is no String[] overload, e.g. isDebug() or getSDKId().
                result = platform.getClass().getMethod(params[0]).invoke(platform);
            }
        } catch (NoSuchMethodException | IllegalAccessException e) {
            Log.e(TAG, "no platform method " + params[0]);
            return "";
        } catch (InvocationTargetException e) {
            // Rethrows what the platform method threw, not the reflection wrapper.
            throw e.getCause();
        }
        // Void methods give null and so ""; Boolean false gives "false".
        return result == null ? "" : String.valueOf(result);
    }

    /**
     * Hands an event to the script: KYPlatform.callback(event, "text").
     */
    public static void callback(int event, String text) {
        String value = text == null ? "" : text;
        // The backslash goes first so the backslashes added for quotes and newlines aren't
        // doubled. E.g. say "hi" becomes say \"hi\".
        value = value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
        Cocos2dxJavascriptJavaBridge.evalString("KYPlatform.callback(" + event + ",\"" + value + "\")");
    }
}
