/*
 * Dismiss listener that calls finish on the game activity for any dismissal, just as
 * FinishOnDismissListener does.
 */
package com.dortara.freetactix;

import android.content.DialogInterface;

class GameDismissFinisher implements DialogInterface.OnDismissListener {
	final MultiPlayerGameActivity activity;

	GameDismissFinisher(MultiPlayerGameActivity gameActivity) {
		activity = gameActivity;
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		activity.finish();
	}
}
