/*
 * Handles the OK button of a game dialog: it plays the click sound and sets dialogState to 2
 * before dismissing. GameDismissListener notifies drawLock waiters only in states 0 and 3.
 */
package com.dortara.freetactix;

import android.app.Dialog;
import android.view.View;

class GameDialogOkListener implements View.OnClickListener {

    final SimpleGameView view;
    final Dialog dialog;

    GameDialogOkListener(SimpleGameView view, Dialog dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        view.activity.getSoundPlayer().playSound(view.activity, -1.0f, 1);
        view.dialogState = 2;
        view.dismissDialog(dialog);
    }
}
