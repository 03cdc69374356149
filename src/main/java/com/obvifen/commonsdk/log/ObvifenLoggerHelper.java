package com.obvifen.commonsdk.log;

import android.content.Context;
import android.util.Log;

import com.obvifen.commonsdk.util.report.ObvifenReportLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's file log. Every line goes to logcat; between Initial and Destroy it is also appended
 * to comsdk.log in the log folder, written on one QdLooper so callers never wait on the disk.
 * Destroy moves the file to last_comsdk.log, which ObvifenReportLogger.Report sends at the next
 * start; a comsdk.log left by a run that ended without Destroy is moved there by Initial.
 */
public class ObvifenLoggerHelper {
    private static final String TAG = ObvifenLoggerHelper.class.getSimpleName();
    private static final String LOG_FILE = "comsdk.log";
    private static final String LAST_LOG_FILE = "last_comsdk.log";
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized write.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private static QdLooper looper;
    /** Used only by tasks on the looper's thread once the looper runs. */
    private static Writer writer;
    private static String rootPath;

    public static synchronized void Initial(Context context) {
        // A second call while the looper runs does nothing.
        if (looper != null) {
            return;
        }
        rootPath = ObvifenReportLogger.GetSdcardRootPath(context);
        File log = new File(rootPath + LOG_FILE);
        // The previous run's log is moved aside before the new file is opened with append off,
        // which would empty it.
        if (log.exists()) {
            log.renameTo(new File(rootPath + LAST_LOG_FILE));
        }
        try {
            writer = new OutputStreamWriter(new FileOutputStream(log, false), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "open " + log + " error: " + e);
            // Without a writer no looper starts, so lines go to logcat only and a later Initial
            // tries again.
            return;
        }
        // The looper is set only after the writer is open, so write never finds a looper without a
        // writer.
        looper = new QdLooper();
        looper.loop();
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
        write("info", tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
        write("debug", tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
        write("error", tag, msg);
    }

    /**
     * Closes the file and moves it to last_comsdk.log after the lines already queued, stops the
     * looper and waits for that. Until the next Initial, lines go to logcat only.
     */
    public static synchronized void Destroy() {
        if (looper == null) {
            return;
        }
        // Copies are taken under the lock because the fields are cleared just below; the queued
        // task uses only these copies.
        final Writer w = writer;
        final File log = new File(rootPath + LOG_FILE);
        final File last = new File(rootPath + LAST_LOG_FILE);
        final CountDownLatch done = new CountDownLatch(1);
        looper.appendInLoop(new Runnable() {
            @Override
            public void run() {
                try {
                    w.close();
                } catch (IOException e) {
                    Log.e(TAG, "close " + log + " error: " + e);
                }
                // Any older last_comsdk.log is removed first so that the rename has a free target.
                last.delete();
                if (!log.renameTo(last)) {
                    Log.e(TAG, "rename " + log + " failed");
                }
                done.countDown();
            }
        });
        // Stopped only after the close task is queued, so the lines already queued and the rename
        // run first.
        looper.stopLoop();
        looper = null;
        writer = null;
        // The game may end the process right after, so the rename is waited for (a little).
        try {
            // The wait ends after 2 s even if the rename has not run.
            done.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "Destroy interrupted");
        }
    }

    /**
     * Synchronized with Initial and Destroy, so a line is never queued on a looper that is being
     * stopped.
     */
    private static synchronized void write(String level, String tag, String msg) {
        if (looper == null) {
            return;
        }
        final Writer w = writer;
        // The timestamp is taken at call time, not when the looper writes the line.
        final String line = FORMAT.format(new Date()) + " [" + level + "] " + tag + ": " + msg + "\n";
        looper.appendInLoop(new Runnable() {
            @Override
            public void run() {
                try {
                    // Flushed per line, so a run that dies keeps what it wrote.
                    w.write(line);
                    w.flush();
                } catch (IOException e) {
                    Log.e(TAG, "write log error: " + e);
                }
            }
        });
    }
}
