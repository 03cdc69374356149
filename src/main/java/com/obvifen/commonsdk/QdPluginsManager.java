/*
 * Loads optional plugins named in the platform config and passes SDK events on to them by
 * reflection. load builds each plugin through its public (Context, BinderLayer) constructor and
 * keeps it under its configured name. Each public event method calls dispatch with its own name
 * and arguments. dispatch then finds, on each plugin, one public method with that name and that
 * number of parameters and invokes it. Until getInstance(Context, BinderLayer) has run, the map is
 * empty and every event goes nowhere.
 */
package com.obvifen.commonsdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hands each SDK event on to the plugins that the platform config names under "plugins", as
 * "Name:class" pairs separated by commas (none ships). A plugin is created with (Context,
 * BinderLayer) and gets each event as a call of its public method of the same name, if it has one.
 */
public class QdPluginsManager {
    private static final String TAG = QdPluginsManager.class.getSimpleName();
    private static QdPluginsManager instance;
    /**
     * The LinkedHashMap keeps config order, so plugins get each event in the order they are
     * listed. A repeated name replaces the earlier instance but keeps its original position.
     */
    private final Map<String, Object> plugins = new LinkedHashMap<String, Object>();

    public static synchronized QdPluginsManager getInstance() {
        if (instance == null) {
            instance = new QdPluginsManager();
        }
        return instance;
    }

    /**
     * Each call reloads, replacing every earlier plugin instance with a new one.
     */
    public static QdPluginsManager getInstance(Context context, BinderLayer binder) {
        QdPluginsManager manager = getInstance();
        manager.load(context, binder);
        return manager;
    }

    private void load(Context context, BinderLayer binder) {
        plugins.clear();
        String names = QdPlatInfo.getInstance(context).getPlatInfoValue("plugins");
        if (names == null) {
            return;
        }
        for (String entry : names.split(",")) {
            // For example, "RealFace:a.b.Face" splits into the name RealFace and the class
            // a.b.Face. An entry with no colon or with more than one colon, including an empty
            // entry, is skipped.
            String[] pair = entry.trim().split(":");
            if (pair.length != 2) {
                continue;
            }
            try {
                Class<?> clazz = Class.forName(pair[1].trim());
                // getConstructor finds only a public constructor with exactly these two parameter
                // types. Any other shape throws and is logged, and the other plugins still load.
                plugins.put(pair[0].trim(), clazz.getConstructor(Context.class, BinderLayer.class).newInstance(context, binder));
            } catch (Exception e) {
                QdLogger.e(TAG, "plugin " + entry + " not loaded: " + e);
            }
        }
    }

    /**
     * Matching uses the name and parameter count only. Primitive arguments such as requestCode
     * arrive boxed, and invoke unboxes them. A type mismatch or an exception inside the plugin is
     * logged, and dispatch goes on to the next plugin.
     */
    private void dispatch(String event, Object... args) {
        for (Map.Entry<String, Object> plugin : plugins.entrySet()) {
            for (Method method : plugin.getValue().getClass().getMethods()) {
                if (method.getName().equals(event) && method.getParameterTypes().length == args.length) {
                    try {
                        method.invoke(plugin.getValue(), args);
                    } catch (Exception e) {
                        QdLogger.e(TAG, plugin.getKey() + "." + event + " failed: " + e);
                    }
                    // At most one matching method per plugin is invoked for each event, whether or
                    // not it succeeded.
                    break;
                }
            }
        }
    }

    public boolean judgeExistPlugin(String name) {
        // The name is the part before the colon in the config, not the class name.
        return plugins.containsKey(name);
    }

    public boolean hasRealFacePlugin() {
        return judgeExistPlugin("RealFace");
    }

    public void onCreate() { dispatch("onCreate"); }

    public void onStart() { dispatch("onStart"); }

    public void onPause() { dispatch("onPause"); }

    public void onResume() { dispatch("onResume"); }

    public void onStop() { dispatch("onStop"); }

    public void onDestroy() { dispatch("onDestroy"); }

    public void onRestart() { dispatch("onRestart"); }

    public void onNewIntent(Intent intent) { dispatch("onNewIntent", intent); }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dispatch("onActivityResult", requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) { dispatch("onConfigurationChanged", newConfig); }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        dispatch("onRequestPermissionsResult", requestCode, permissions, grantResults);
    }

    public void preLogin() { dispatch("preLogin"); }

    public void getSdkUid(JSONObject response) { dispatch("getSdkUid", response); }

    public void loginSucc() { dispatch("loginSucc"); }

    public void logout() { dispatch("logout"); }

    public void onAlvelia(Map<String, Object> extra) { dispatch("onAlvelia", extra); }

    public void pay(Map<String, Object> params) { dispatch("pay", params); }

    public void onPay(Map<String, Object> params) { dispatch("onPay", params); }

    public void paySucc(Bundle data) { dispatch("paySucc", data); }

    public void faceRecognition(Map<String, Object> params) { dispatch("faceRecognition", params); }

    public void onCreateRole(Map<String, Object> role) { dispatch("onCreateRole", role); }

    public void firstEnter(String sdkUid) { dispatch("firstEnter", sdkUid); }

    public void onEnterServer(Map<String, Object> role) { dispatch("onEnterServer", role); }

    public void onLevelUp(Map<String, Object> role) { dispatch("onLevelUp", role); }
}
