package com.dortara.freetactix;

class GameComputeDismissRunnable implements Runnable {

    final GameComputeRunnable parent;

    GameComputeDismissRunnable(GameComputeRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.dialog.dismiss();
        // Runs only after loadPositionFilters has returned, so the turn advances once the filters
        // are loaded.
        parent.view.game.applyStrategy();
    }
}
