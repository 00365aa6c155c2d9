/*
 * Returns true for every event, so touches are consumed and the view's own touch handling never
 * sees them. The stored view is not read.
 */
package com.dortara.freetactix;

import android.view.MotionEvent;
import android.view.View;

class GameTouchBlockListener implements View.OnTouchListener {

    final SimpleGameView view;

    GameTouchBlockListener(SimpleGameView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
