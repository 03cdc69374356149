package com.obvifen.commonsdk.util.report;

import android.content.Context;

import com.obvifen.commonsdk.HttpRequest.HttpRequestUtil;
import com.obvifen.commonsdk.QdLogger;
import com.obvifen.commonsdk.QdPlatInfo;
import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.configure.QdDeviceInfo;
import com.obvifen.commonsdk.util.Md5;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the SDK's log files to the log URLs that the server config sets.
 */
public class ObvifenReportLogger {
    private static final String TAG = ObvifenReportLogger.class.getSimpleName();

    /**
     * The SDK's log folder, ending with a separator; created when missing.
     */
    public static String GetSdcardRootPath(Context context) {
        // The external files dir is null when that storage is unavailable; internal storage is
        // used instead.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File root = new File(base, "comsdk");
        // The result is not checked, since a folder that already exists is also fine.
        root.mkdirs();
        return root.getAbsolutePath() + File.separator;
    }

    /**
     * Sends the log fileName of the log folder on a new thread and deletes it once the server
     * answers code 0. The text is read here, before ObvifenLoggerHelper.Initial may move a newer
     * log to the same name, and the file is deleted only if it is still the one that was sent.
     */
    public static void Report(final Context ctx, String fileName, final String uploadName, final String logType) {
        final File file = new File(GetSdcardRootPath(ctx) + fileName);
        // Read on the caller's thread. A missing or empty file sends nothing.
        final String content = readText(file);
        if (content == null) {
            return;
        }
        // If Initial moves a newer log to this name meanwhile, the time or length differs and the
        // newer file is kept.
        final long modified = file.lastModified();
        final long length = file.length();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (post(ctx, QdConfig.get(QdConfig.Qd_Performance_Post_URL), uploadName, logType, content)
                        && file.lastModified() == modified && file.length() == length) {
                    file.delete();
                }
            }
        }).start();
    }

    /**
     * Sends the crash log at path when logcat reporting is enabled. Waits for the post (at most
     * 10 s), because the uncaught-exception handler that calls this hands over to the default
     * handler right after.
     */
    public static void reportCrash(final Context ctx, String path, final QdLogReportCallback cb) {
        // Only the exact text "true" enables this; the default is "false".
        if (!"true".equals(QdConfig.get(QdConfig.Qd_LogCat_Enabled))) {
            return;
        }
        final File file = new File(path);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String content = readText(file);
                if (content != null
                        && post(ctx, QdConfig.get(QdConfig.Qd_LogCat_Post_URL), file.getName(), "crash", content)) {
                    // cb is called only after a successful post, on the posting thread.
                    cb.reportFinish();
                }
            }
        });
        thread.start();
        try {
            // join returns after 10 s even if the post is still running.
            thread.join(10000);
        } catch (InterruptedException e) {
            QdLogger.e(TAG, "reportCrash interrupted");
        }
    }

    /**
     * The file's text, or null when it is missing, empty or unreadable.
     */
    private static String readText(File file) {
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        try {
            // The whole file is read into memory at once.
            byte[] data = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(data);
            } finally {
                in.close();
            }
            // UTF-8, as ObvifenLoggerHelper writes it.
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            QdLogger.e(TAG, "read " + file + " error: " + e);
            return null;
        }
    }

    /**
     * Posts a log's text; true when the server answers code 0. Blocks on HTTP and never throws.
     */
    private static boolean post(Context ctx, String url, String uploadName, String logType, String content) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("game_id", QdPlatInfo.getCommAppid(ctx));
            params.put("ditch_id", QdPlatInfo.getInstance(ctx).getDitchId());
            params.put("uid", QdConfig.get(QdConfig.Qd_ComSdk_UID));
            params.put("device", QdDeviceInfo.getInstance(ctx).getComDevID());
            params.put("file_name", uploadName);
            params.put("log_type", logType);
            params.put("content", content);
            // The sign covers all the other params. Null values, such as uid before a login, are
            // left out of it.
            params.put("sign", Md5.buildSign(params, QdPlatInfo.getCommAppkey(ctx)));
            String resp = HttpRequestUtil.doRequest(url, params);
            QdLogger.i(TAG, "post " + uploadName + " resp: " + resp);
            // A response that is not JSON or has no code throws and counts as false.
            return new JSONObject(resp).getInt("code") == 0;
        } catch (Exception e) {
            QdLogger.e(TAG, "post " + uploadName + " error: " + e);
            return false;
        }
    }
}
