/*
 * Calls AppUtils.sleepQuietly(7) on each touch, then forwards the event to handleTouch, whose
 * boolean tells Android whether the event was consumed.
 */
package com.dortara.freetactix;

import android.view.MotionEvent;
import android.view.View;

import com.dortara.ui.AppUtils;

class GameViewTouchListener implements View.OnTouchListener {
	final MultiPlayerGameView view;

	GameViewTouchListener(MultiPlayerGameView multiPlayerGameView) {
		view = multiPlayerGameView;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		AppUtils.sleepQuietly(7L);
		return view.handleTouch(arg1);
	}
}
