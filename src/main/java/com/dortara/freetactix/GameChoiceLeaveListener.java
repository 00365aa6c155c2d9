/*
 * Handles the leave button of the multiplayer game dialog: it plays the click sound, stores 3 in
 * the view's shared dialogState field and lets the view close the dialog.
 */
package com.dortara.freetactix;

import android.app.Dialog;
import android.view.View;

class GameChoiceLeaveListener implements View.OnClickListener {
	final Dialog dialog;
	final MultiPlayerGameView view;

	GameChoiceLeaveListener(MultiPlayerGameView multiPlayerGameView,
			Dialog dialog) {
		view = multiPlayerGameView;
		this.dialog = dialog;
	}

	/**
	 * Records state 3, which triggers notifyAll on dismissal, and goes through closeDialogAndLeave,
	 * not dismissDialog.
	 */
	@Override
	public void onClick(View arg0) {
		view.activity.getSoundPlayer().playSound(view.activity, -1.0F, 1);
		view.dialogState = 3;
		view.closeDialogAndLeave(dialog);
	}
}
