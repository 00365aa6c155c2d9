/*
 * Sends a tap on this button to onBackPressed, the same path the system back key takes.
 */
package com.dortara.freetactix;

import android.view.View;

class GameBackPressListener implements View.OnClickListener {
	final MultiPlayerGameActivity activity;

	GameBackPressListener(MultiPlayerGameActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View arg0) {
		activity.onBackPressed();
	}
}
