package com.obvifen.commonsdk;

/**
 * The common SDK's side of the plugin binding: QdPluginsManager creates each plugin with it.
 */
public class BinderLayer {
    private static BinderLayer instance;

    /**
     * Synchronized, so threads racing on first use still get one instance.
     */
    public static synchronized BinderLayer getInstance() {
        if (instance == null) {
            instance = new BinderLayer();
        }
        return instance;
    }
}
