/*
 * Carries the prepared result message from GameHintRunnable and, when run, moves to the UI thread.
 * There it runs GameHintDialogRunnable, which shows the message in the result dialog.
 */
package com.dortara.freetactix;

import android.text.SpannableStringBuilder;

class GameHintPostRunnable implements Runnable {

    final GameHintRunnable parent;
    final SpannableStringBuilder message;

    GameHintPostRunnable(GameHintRunnable parent, SpannableStringBuilder message) {
        this.parent = parent;
        this.message = message;
    }

    @Override
    public void run() {
        GameHintDialogRunnable dialogRunnable = new GameHintDialogRunnable(this);

        parent.view.activity.runOnUiThread(dialogRunnable);
    }
}
