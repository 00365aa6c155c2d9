/*
 * Calls loadPositionFilters on the current thread, then hands GameStartDismissRunnable to the UI
 * thread. That runnable dismisses the held progress dialog and begins play.
 */
package com.dortara.freetactix;

import com.dortara.ui.ProgressDialog;

class GameStartRunnable implements Runnable {

    final SimpleGameView view;
    final ProgressDialog dialog;

    GameStartRunnable(SimpleGameView view, ProgressDialog dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        view.loadPositionFilters();
        view.activity.runOnUiThread(new GameStartDismissRunnable(this));
    }
}
