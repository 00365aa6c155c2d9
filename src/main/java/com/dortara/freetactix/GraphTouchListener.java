/*
 * Forwards each touch on the attached view to graphView.handleTouch.
 */
package com.dortara.freetactix;

import android.view.MotionEvent;
import android.view.View;

// Passes touch events on to the graph view.
class GraphTouchListener implements View.OnTouchListener {

    final GraphView graphView;

    GraphTouchListener(GraphView graphView) {
        this.graphView = graphView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The graph view's own result decides whether the event is consumed.
        return this.graphView.handleTouch(event);
    }
}
