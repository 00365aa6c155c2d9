/*
 * Moves from the view's message queue to the UI thread. There it runs GameEndDialogRunnable, which
 * builds and shows the end-of-game dialog.
 */
package com.dortara.freetactix;

class GameTimerPostRunnable implements Runnable {

    final GameTimerRunnable timer;

    GameTimerPostRunnable(GameTimerRunnable timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        GameEndDialogRunnable dialogRunnable = new GameEndDialogRunnable(this);
        timer.view.activity.runOnUiThread(dialogRunnable);
    }
}
