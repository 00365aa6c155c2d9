/*
 * Runs on the UI thread after the start-up filters load. It dismisses the progress dialog, applies
 * the game's strategy, starts the refresh thread and only then installs the touch listener. A
 * Thread can be started only once, so running this twice throws IllegalThreadStateException.
 */
package com.dortara.freetactix;

class GameStartDismissRunnable implements Runnable {

    final GameStartRunnable parent;

    GameStartDismissRunnable(GameStartRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.dialog.dismiss();
        parent.view.game.applyStrategy();
        parent.view.refreshThread.start();
        parent.view.setOnTouchListener(new GameStartTouchListener(this));
    }
}
