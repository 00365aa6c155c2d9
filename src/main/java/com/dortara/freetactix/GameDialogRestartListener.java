/*
 * Handles the restart button: it plays the click sound, submits the result as a non-human move,
 * sets dialogState to 1, then dismisses the dialog. The result is submitted before the state
 * changes.
 */
package com.dortara.freetactix;

import android.app.Dialog;
import android.view.View;

class GameDialogRestartListener implements View.OnClickListener {

    final SimpleGameView view;
    final Dialog dialog;

    GameDialogRestartListener(SimpleGameView view, Dialog dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        view.activity.getSoundPlayer().playSound(view.activity, -1.0f, 1);
        view.submitResult(false);
        view.dialogState = 1;
        view.dismissDialog(dialog);
    }
}
