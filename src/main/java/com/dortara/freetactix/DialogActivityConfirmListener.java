/*
 * Confirm button for a MultiPlayerGameActivity dialog. It plays a sound, then dismisses the
 * dialog, which also fires any dismiss listener set on it.
 */
package com.dortara.freetactix;

import android.app.Dialog;
import android.view.View;

class DialogActivityConfirmListener implements View.OnClickListener {
	final MultiPlayerGameActivity activity;
	final Dialog dialog;

	DialogActivityConfirmListener(MultiPlayerGameActivity gameActivity, Dialog d) {
		activity = gameActivity;
		dialog = d;
	}

	@Override
	public void onClick(View arg0) {
		activity.getSoundPlayer().playSound(activity, -1.0F, 1);
		dialog.dismiss();
	}
}
