package com.obvifen.commonsdk.util.report;

import android.content.Context;

import com.obvifen.commonsdk.QdLogger;

import java.io.File;

/**
 * Plain stand-in: capturing native crashes needs native code (a signal handler in a native
 * library) that would outgrow its caller, so this only prepares the folder the dumps would go to.
 */
public class QdNativeCrashHandler {
    private static final String TAG = QdNativeCrashHandler.class.getSimpleName();

    public static void initHandler(Context context, String path) {
        // The result of mkdirs is ignored, so an existing folder and a failed creation both pass
        // silently.
        new File(path).mkdirs();
        QdLogger.i(TAG, "native crash folder: " + path);
    }
}
