/*
 * Touch listener installed once the game starts. For every event it sleeps 7 ms, then passes the
 * event to the view's handleTouch and returns that result as whether the event was consumed.
 */
package com.dortara.freetactix;

import android.view.MotionEvent;
import android.view.View;

import com.dortara.ui.AppUtils;

class GameStartTouchListener implements View.OnTouchListener {

    final GameStartDismissRunnable parent;

    GameStartTouchListener(GameStartDismissRunnable parent) {
        this.parent = parent;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        AppUtils.sleepQuietly(7);
        return parent.parent.view.handleTouch(event);
    }
}
