/*
 * For each touch event it sleeps 7 ms on the calling thread, then delegates to the view's
 * handleTouch. That result tells Android whether the event was consumed.
 */
package com.dortara.freetactix;

import android.view.MotionEvent;
import android.view.View;

import com.dortara.ui.AppUtils;

class GameTouchListener implements View.OnTouchListener {

    final SimpleGameView view;

    GameTouchListener(SimpleGameView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View view1, MotionEvent motionEvent) {
        AppUtils.sleepQuietly(7);
        return view.handleTouch(motionEvent);
    }
}
