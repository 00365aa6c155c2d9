/*
 * Loops while the view is refreshing. Each pass sleeps up to 30 days, ends early on an interrupt,
 * and then posts GameTimerPostRunnable to open the end dialog, unless illegalThreadStop is set.
 */
package com.dortara.freetactix;

class GameTimerRunnable implements Runnable {

    final SimpleGameView view;

    GameTimerRunnable(SimpleGameView view) {
        this.view = view;
    }

    @Override
    public void run() {
        while (view.refreshing) {
            // wait 30 days or until interrupted
            try {
                Thread.sleep(2592000000L);
            } catch (InterruptedException e) {
                // do nothing
            }
            // Reached both after an interrupt and after the full sleep, so each interrupt opens an
            // end dialog while illegalThreadStop is false.
            if (!view.illegalThreadStop) {
                GameTimerPostRunnable postRunnable = new GameTimerPostRunnable(this);
                view.postDelayed(postRunnable, 5);
            }
        }
    }
}
