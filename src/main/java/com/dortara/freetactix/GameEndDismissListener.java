/*
 * Runs when the end dialog is dismissed and resets the view's illegal-move tracking. It clears the
 * flag and sets the count back to 0.
 */
package com.dortara.freetactix;

import android.content.DialogInterface;

class GameEndDismissListener implements DialogInterface.OnDismissListener {

    final GameEndDialogRunnable parent;

    GameEndDismissListener(GameEndDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        parent.postRunnable.timer.view.illegalMoveFlag = false;
        parent.postRunnable.timer.view.illegalMoveCount = 0;
    }
}
