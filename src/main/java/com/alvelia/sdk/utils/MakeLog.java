/*
 * Writes tagged messages to the Android log under one fixed tag and, once initMakeLog has opened a
 * stream, also to a file in the app's external files directory. Each level method prefixes the
 * caller's tag, adds a timestamp and a level label, and passes the line to a synchronized appender
 * that uses the shared static stream. Until initMakeLog succeeds, and after closeLog, messages
 * reach only the Android log.
 */
package com.alvelia.sdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MakeLog {

    /**
     * Shared by all methods, and null means file logging is off, so appends are skipped without
     * error.
     */
    static FileOutputStream m_outputStream;

    private static String logFilePath;

    private static String TAG = MakeLog.class.getName();

    public static void d(String tag, String msg) {

        // For tag "Net" and msg "ok", logcat gets "[Net]ok" and the file gets
        // "<timestamp>[debug][Net]ok" followed by a newline.
        msg = "[" + tag + "]" + msg;
        Log.d("Alvelia", msg);
        String logMsg = getCurrentDate() + "[debug]" + msg + "\n";
        appendStringToLogFile(logMsg);
    }

    public static void e(String tag, String msg) {

        msg = "[" + tag + "]" + msg;
        Log.e("Alvelia", msg);
        String logMsg = getCurrentDate() + "[error]" + msg + "\n";
        appendStringToLogFile(logMsg);
    }

    public static void i(String tag, String msg) {

        msg = "[" + tag + "]" + msg;
        Log.i("Alvelia", msg);
        String logMsg = getCurrentDate() + "[information]" + msg + "\n";
        appendStringToLogFile(logMsg);
    }

    public static void v(String tag, String msg) {

        msg = "[" + tag + "]" + msg;
        Log.v("Alvelia", msg);
        String logMsg = getCurrentDate() + "[verbose]" + msg + "\n";
        appendStringToLogFile(logMsg);
    }

    public static void w(String tag, String msg) {

        msg = "[" + tag + "]" + msg;
        Log.w("Alvelia", msg);
        String logMsg = getCurrentDate() + "[warning]" + msg + "\n";
        appendStringToLogFile(logMsg);
    }

    /**
     * Synchronized with initMakeLog and closeLog so that a write never overlaps the stream being
     * opened or set to null. Flushing each line keeps the file current, and a write failure is
     * reported only to logcat.
     */
    private synchronized static void appendStringToLogFile(String info) {

        if (m_outputStream != null) {
            try {
                m_outputStream.write(info.getBytes());
                m_outputStream.flush();
            } catch (IOException ioError) {
                Log.e(TAG, "appendStringToLogFile error " + ioError.toString());
            }
        }
    }

    public synchronized static void closeLog() {

        // With no stream open (initMakeLog failed or never ran) there is nothing to close.
        if (m_outputStream == null) {
            return;
        }
        try {
            m_outputStream.close();
        } catch (IOException ioError) {
            Log.e(TAG, "closeLog error " + ioError.toString());
        }
        m_outputStream = null;
    }

    private static String getCurrentDate() {

        // A new formatter is made on every call, because SimpleDateFormat is not thread-safe and
        // the level methods are not synchronized.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = new Date(System.currentTimeMillis());
        String strDate = formatter.format(dt);

        return strDate;
    }

    public synchronized static void initMakeLog(String fileName, Context context) {

        // Calls made while a stream is already open are ignored, so the first file name stays in
        // use until closeLog.
        if (m_outputStream == null) {
            try {
                // getExternalFilesDir can return null when storage is unavailable, and the
                // exception that follows from getAbsolutePath is caught below.
                File publicFileDir = context.getExternalFilesDir("alvelia");
                String saveDir = publicFileDir.getAbsolutePath();

                if (!publicFileDir.exists()) {
                    publicFileDir.mkdirs();
                }
                logFilePath = saveDir + "/" + fileName;
                File file = new File(logFilePath);
                if (file == null) {
                    Log.e(TAG, "create file failed, can't write log to file");
                    return;
                }
                // Passing false truncates any existing file of that name, so each initialization
                // starts an empty log.
                m_outputStream = new FileOutputStream(file, false);
            }catch(Exception e){
                Log.e(TAG, "Failure to create stream of file logger. error message:" + e.toString());
                return;
            }

            if(m_outputStream == null){
                Log.e(TAG, "Failure to create stream of file logger. m_outputStream is null");
            }else {
                Log.i(TAG, "Success to create stream of file logger.");
            }
        }
    }

    /**
     * Returns the last path built by initMakeLog, even if opening the stream then failed or
     * closeLog has since run, and null if initMakeLog never got that far.
     */
    public static String getLogFilePath() {
        return logFilePath;
    }
}
