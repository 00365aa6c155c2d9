/*
 * Handles the cancel button of the result dialog. It plays a sound, closes the dialog, marks the
 * game finished, then leaves the game, reaching the view through the shower, poster and task
 * fields.
 */
package com.dortara.freetactix;

import android.app.Dialog;
import android.view.View;

class BoardTextCancelListener implements View.OnClickListener {
	final BoardTextDialogShower wrapper;
	final Dialog dialog;

	BoardTextCancelListener(BoardTextDialogShower boardTextDialogShower,
			Dialog dialog2) {
		wrapper = boardTextDialogShower;
		dialog = dialog2;
	}

	@Override
	public void onClick(View arg0) {
		wrapper.wrapper.task.view.activity
				.getSoundPlayer().playSound(wrapper.wrapper.task.view.activity, -1.0F, 1);
		dialog.dismiss();
		wrapper.wrapper.task.view.markGameFinished();
		wrapper.wrapper.task.view.activity.exitGame();
	}
}
