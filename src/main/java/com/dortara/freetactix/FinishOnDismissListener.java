/*
 * Finishes the game activity whenever the dialog it is attached to is dismissed, whatever
 * dismissed it.
 */
package com.dortara.freetactix;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {
	final MultiPlayerGameActivity activity;

	FinishOnDismissListener(MultiPlayerGameActivity gameActivity) {
		activity = gameActivity;
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		activity.finish();
	}
}
