/*
 * OK button of the info dialog. It plays a sound, then dismisses, which makes
 * InfoDialogDismissListener reset the view's illegal-move flag and counter.
 */
package com.dortara.freetactix;

import android.app.Dialog;
import android.view.View;

class InfoDialogConfirmListener implements View.OnClickListener {
	final GameInfoDialogShower wrapper;
	final Dialog dialog;

	InfoDialogConfirmListener(GameInfoDialogShower gameInfoDialogShower, Dialog dialog2) {
		wrapper = gameInfoDialogShower;
		dialog = dialog2;
	}

	@Override
	public void onClick(View arg0) {
		wrapper.wrapper.loop.view.activity.getSoundPlayer().playSound(wrapper.wrapper.loop.view.activity, -1.0F, 1);
		dialog.dismiss();
	}
}
