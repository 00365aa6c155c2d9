/*
 * Calls loadPositionFilters on the current thread, then hands GameComputeDismissRunnable to the UI
 * thread. That runnable dismisses the held progress dialog and advances the game.
 */
package com.dortara.freetactix;

import com.dortara.ui.ProgressDialog;

class GameComputeRunnable implements Runnable {

    final SimpleGameView view;
    final ProgressDialog dialog;

    GameComputeRunnable(SimpleGameView view, ProgressDialog dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        view.loadPositionFilters();
        view.activity.runOnUiThread(new GameComputeDismissRunnable(this));
    }
}
