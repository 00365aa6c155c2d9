/*
 * Handles the resign button of the multiplayer game dialog: it plays the click sound, stores 1 in
 * the view's shared dialogState field and dismisses the dialog.
 */
package com.dortara.freetactix;

import android.app.Dialog;
import android.view.View;

class GameChoiceResignListener implements View.OnClickListener {
	final Dialog dialog;
	final MultiPlayerGameView view;

	GameChoiceResignListener(MultiPlayerGameView multiPlayerGameView,
			Dialog dialog) {
		view = multiPlayerGameView;
		this.dialog = dialog;
	}

	/**
	 * Records choice 1 before dismissing, so the dismiss listener sees the new state.
	 */
	@Override
	public void onClick(View arg0) {
		view.activity.getSoundPlayer().playSound(view.activity, -1.0F, 1);
		view.dialogState = 1;
		view.dismissDialog(dialog);
	}
}
