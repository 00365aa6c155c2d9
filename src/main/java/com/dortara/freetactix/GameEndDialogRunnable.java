/*
 * Builds and shows the end-of-game dialog on the UI thread and picks its message from the view's
 * selection flags. It attaches GameEndDialogButtonListener to the stop icon and
 * GameEndDismissListener for the dismissal.
 */
package com.dortara.freetactix;

import android.app.Dialog;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

class GameEndDialogRunnable implements Runnable {

    final GameTimerPostRunnable postRunnable;

    GameEndDialogRunnable(GameTimerPostRunnable postRunnable) {
        this.postRunnable = postRunnable;
    }

    @Override
    public void run() {
        Dialog dialog = new Dialog(postRunnable.timer.view.activity, R.style.dialog);
        // Not cancelable, so Back or an outside tap cannot close it; only the stop icon dismisses
        // it and starts the illegal-move reset.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_finished);
        ImageButton stopIcon = (ImageButton) dialog.findViewById(R.id.finished_ok_stop_icon);
        TextView startScreenText = (TextView) dialog.findViewById(R.id.finished_ok_text);

        // Empty is checked before invalid, so when both flags are set the empty-selection text
        // wins. Only when neither is set does the summary show.
        if (postRunnable.timer.view.selectionEmpty) {
            startScreenText.setText(postRunnable.timer.view.activity.getResources().getString(R.string
                    .selection_empty));
        } else if (postRunnable.timer.view.selectionInvalid) {
            startScreenText.setText(postRunnable.timer.view.activity.getResources().getString(R
                    .string.selection_invalid));
        } else {
            startScreenText.setText(postRunnable.timer.view.activity.getResources().getString(R
                    .string.selection_summary));
        }
        stopIcon.setOnClickListener(new GameEndDialogButtonListener(this, dialog));

        dialog.setOnDismissListener(new GameEndDismissListener(this));
        dialog.show();
    }
}
