/*
 * Handles the result dialog's replay button, and acts only when the view's started flag is false.
 * Then it plays the click sound, dismisses the dialog, marks the game finished and restarts it, in
 * that order.
 */
package com.dortara.freetactix;

import android.app.Dialog;
import android.view.View;

class GameHintOkListener implements View.OnClickListener {

    final GameHintDialogRunnable parent;

    final Dialog dialog;
    GameHintOkListener(GameHintDialogRunnable parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // If started has been set again since the dialog opened, the tap is ignored and the dialog
        // stays open.
        if (!parent.parent.parent.view.started) {
            parent.parent.parent.view.activity.getSoundPlayer()
                    .playSound(parent.parent.parent.view.activity, -1.0f, 1);
            dialog.dismiss();
            parent.parent.parent.view.markFinished();
            parent.parent.parent.view.restartGame();

        }
    }
}
