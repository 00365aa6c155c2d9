/*
 * Handles the quit button: it plays the click sound, sets dialogState to 3 and then dismisses the
 * dialog and stops the handler. State 3 is one of the two states in which GameDismissListener
 * notifies drawLock waiters.
 */
package com.dortara.freetactix;

import android.app.Dialog;
import android.view.View;

class GameDialogQuitListener implements View.OnClickListener {

    final SimpleGameView view;
    final Dialog dialog;

    GameDialogQuitListener(SimpleGameView view, Dialog dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        view.activity.getSoundPlayer()
                .playSound(view.activity, -1.0f, 1);
        view.dialogState = 3;
        view.dismissAndStopHandler(dialog);
    }
}
