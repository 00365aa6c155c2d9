/*
 * Runs refreshState off the UI thread, pads the run to 1.5 seconds, then posts a DismissRunnable.
 */
package com.dortara.freetactix;

import com.dortara.ui.AppUtils;
import com.dortara.ui.ProgressDialog;

// Loads the main screen state in the background, taking at least 1.5 seconds.
class MainLoadRunnable implements Runnable {

    final MainScreenActivity activity;
    final ProgressDialog dialog;

    MainLoadRunnable(MainScreenActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        activity.refreshState();
        long elapsed = System.currentTimeMillis() - start;
        // If refreshState takes 400 ms, the thread sleeps the remaining 1100 ms; a run of 2000 ms
        // sleeps not at all.
        if (elapsed < 1500L) {
            AppUtils.sleepQuietly(1500L - elapsed);
        }
        // Dismissing and binding touch views, so that work is posted to the UI thread.
        activity.runOnUiThread(new DismissRunnable(this));
    }
}
