package com.dortara.freetactix;

import android.app.Dialog;
import android.view.View;

class GameHintCloseListener implements View.OnClickListener {

    final GameHintDialogRunnable parent;

    final Dialog dialog;

    GameHintCloseListener(GameHintDialogRunnable parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // There is no started check here. This always marks the game finished and leaves the
        // screen: with the game finished, onBackPressed leaves without asking.
        parent.parent.parent.view.activity.getSoundPlayer()
                .playSound(parent.parent.parent.view.activity, -1.0f, 1);
        dialog.dismiss();
        parent.parent.parent.view.markFinished();
        parent.parent.parent.view.activity.onBackPressed();
    }

}
