package com.fenrelia;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Utils {

    /**
     * Runs the callback on the main thread's looper, after what is already queued there.
     */
    public static void runOnMain(Handler.Callback callback) {
        // A new Handler each call. Message 0 carries nothing; the callback does the work.
        new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(0);
    }

    /**
     * The text of an asset, trimmed; "" when it can't be read.
     */
    public static String getTxt(String fileName) {
        // Needs KYPlatform's platform and activity; without them the exception gives "".
        try (InputStream in = KYPlatform.getActivity().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // All bytes are decoded at once, so a multi-byte character split across reads stays
            // whole.
            return out.toString("UTF-8").trim();
        } catch (Exception e) {
            return "";
        }
    }
}
