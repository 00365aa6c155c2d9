/*
 * Resets the view's illegal-move flag and counter whenever the info dialog is dismissed, so the
 * count starts again from zero.
 */
package com.dortara.freetactix;

import android.content.DialogInterface;

class InfoDialogDismissListener implements DialogInterface.OnDismissListener {
	final GameInfoDialogShower wrapper;

	InfoDialogDismissListener(GameInfoDialogShower gameInfoDialogShower) {
		wrapper = gameInfoDialogShower;
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		wrapper.wrapper.loop.view.illegalMoveFlag = false;
		wrapper.wrapper.loop.view.illegalMoveCount = 0;
	}
}
