/*
 * Sends a tap on this control to ProgressActivity.onBackPressed, the same path as the system back
 * key.
 */
package com.dortara.freetactix;

import android.view.View;

class ProgressBackPressListener implements View.OnClickListener {
	final ProgressActivity activity;

	ProgressBackPressListener(ProgressActivity progressActivity) {
		activity = progressActivity;
	}

	@Override
	public void onClick(View arg0) {
		activity.onBackPressed();
	}
}
