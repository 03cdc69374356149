/*
 * Shows a dialog with a single OK button carrying the given message.
 */
package com.obvifen.commonsdk.util.View;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A message the player must acknowledge.
 */
public class TipsView {

    public static void showView(final Activity activity, final String msg) {
        // Posting to the UI thread lets callers on any thread use this. The activity must still be
        // alive when the runnable runs, or the dialog cannot attach to its window.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
