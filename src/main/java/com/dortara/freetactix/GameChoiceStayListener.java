/*
 * Handles the stay button of the multiplayer game dialog, one of three buttons that each store
 * their own code in the view's dialogState before closing.
 */
package com.dortara.freetactix;

import android.app.Dialog;
import android.view.View;

class GameChoiceStayListener implements View.OnClickListener {
	final Dialog dialog;
	final MultiPlayerGameView view;

	GameChoiceStayListener(MultiPlayerGameView multiPlayerGameView, Dialog dialog) {
		view = multiPlayerGameView;
		this.dialog = dialog;
	}

	/**
	 * Records choice 2, plays the click sound, and dismisses through the view's helper.
	 */
	@Override
	public void onClick(View arg0) {
		view.activity.getSoundPlayer().playSound(view.activity, -1.0F, 1);
		view.dialogState = 2;
		view.dismissDialog(dialog);
	}
}
