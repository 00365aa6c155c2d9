/*
 * Handles the end dialog's stop icon: it plays the click sound through the activity reached from
 * the posting chain, then dismisses the dialog. Dismissing it runs GameEndDismissListener, which
 * resets the illegal-move state.
 */
package com.dortara.freetactix;

import android.app.Dialog;
import android.view.View;

class GameEndDialogButtonListener implements View.OnClickListener {

    final GameEndDialogRunnable parent;
    final Dialog dialog;

    GameEndDialogButtonListener(GameEndDialogRunnable parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v1) {
        parent.postRunnable.timer.view.activity.getSoundPlayer().playSound(
                parent.postRunnable.timer.view.activity, -1.0f, 1
        );
        dialog.dismiss();
    }

}
