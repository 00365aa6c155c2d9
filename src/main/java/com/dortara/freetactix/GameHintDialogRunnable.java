/*
 * Builds and shows the non-cancelable result dialog with the message prepared by GameHintRunnable.
 * It wires the replay button to GameHintOkListener and the close button to GameHintCloseListener.
 */
package com.dortara.freetactix;

import android.app.Dialog;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

class GameHintDialogRunnable implements Runnable {

    final GameHintPostRunnable parent;

    GameHintDialogRunnable(GameHintPostRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Dialog dialog = new Dialog(parent.parent.view.activity, R.style.dialog);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_hint);
        TextView messageComponent = (TextView) dialog.findViewById(R.id.hint_text);
        messageComponent.setText(parent.message);

        ImageButton replayButton = (ImageButton) dialog.findViewById(R.id.hint_replay_icon);
        // GameHintOkListener acts only while started is false. Clearing it here, as the dialog
        // opens, lets the replay button take effect.
        parent.parent.view.started = false;
        replayButton.setOnClickListener(new GameHintOkListener(this, dialog));
        ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.hint_close_icon);
        closeButton.setOnClickListener(new GameHintCloseListener(this, dialog));
        dialog.show();
    }
}
