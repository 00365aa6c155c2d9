/*
 * Handles OK on the result dialog while view.restarted is false: it plays a sound, dismisses,
 * marks the game finished and restarts the view. While restarted is true, taps do nothing and the
 * non-cancelable dialog stays open.
 */
package com.dortara.freetactix;

import android.app.Dialog;
import android.view.View;

class BoardTextOkListener implements View.OnClickListener {
	final BoardTextDialogShower wrapper;
	final Dialog dialog;

	BoardTextOkListener(BoardTextDialogShower boardTextDialogShower,
			Dialog dialog2) {
		wrapper = boardTextDialogShower;
		dialog = dialog2;
	}

	@Override
	public void onClick(View arg0) {
		if (!wrapper.wrapper.task.view.restarted) {
			wrapper.wrapper.task.view.activity
					.getSoundPlayer().playSound(wrapper.wrapper.task.view.activity, -1.0F, 1);
			dialog.dismiss();
			wrapper.wrapper.task.view.markGameFinished();
			wrapper.wrapper.task.view.restart();
		}
	}
}
