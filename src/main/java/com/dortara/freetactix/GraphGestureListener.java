/*
 * Clears the graph's selection on every touch-down, then selects again when graphView.indexForX
 * finds a point under x, or when the history is empty and x lies between leftX and rightX. A
 * selection sets selectedIndex, isPositive and selectedLabel from graphView.history, calls
 * updateLabelColor, and starts or interrupts animationThread depending on visible. Every path ends
 * in invalidate.
 */
package com.dortara.freetactix;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dortara.ui.AppUtils;
import com.dortara.tactix.filter.Difficulty;
import com.dortara.game.MatchResult;

// Selects the graph point under a tap and builds the label shown for it.
class GraphGestureListener extends GestureDetector.SimpleOnGestureListener {

    final GraphView graphView;

    GraphGestureListener(GraphView graphView) {
        this.graphView = graphView;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Cleared first so that a touch missing every point leaves nothing selected after the
        // redraw.
        this.graphView.hasSelection = false;
        float x = e.getX();
        int index = graphView.indexForX(x);
        int size = graphView.history.getRecords().size();
        // This reduces to: a point was hit (index != -1), or the history is empty and x lies
        // within leftX..rightX.
        if (index != -1 || (size != 0 || (x >= graphView.leftX && x <= graphView.rightX)) && size == 0) {
            graphView.hasSelection = true;
            // The first selection hides the label and starts animationThread; a later one, with
            // visible already false, interrupts the thread instead.
            if (graphView.visible) {
                graphView.visible = false;
                graphView.animationThread.start();
            } else {
                graphView.animationThread.interrupt();
            }
            // With an empty history, index can be -1 here; the empty-history branch below reads no
            // record.
            graphView.selectedIndex = index;
            if (size == 0) {
                graphView.isPositive = true;
                graphView.selectedLabel = "1500.0";
                graphView.updateLabelColor();
            } else if (size >= 100) {
                String before = AppUtils.formatSignedRating(graphView.history.getRecords().get(index).getRating(), false);
                String after = AppUtils.formatSignedRating(graphView.history.getRecords().get(index + 1).getRating(), false);
                MatchResult result = graphView.history.getRecords().get(index + 1);
                graphView.isPositive = result.isWon();
                if (!before.equals(after) && graphView.isPositive) {
                }
                StringBuilder sb = new StringBuilder();
                sb.append(Difficulty.labelAt(result.getLevel()));
                sb.append(" ");
                sb.append(before);
                sb.append(" - ");
                sb.append(after);
                graphView.selectedLabel = sb.toString();
                graphView.updateLabelColor();
            } else {
                String before;
                String after;
                // Below 100 records, point index spans the previous record and record index, with
                // 1500.0 standing before record 0; e.g. index 0 gives "1500.0 - " plus record 0's
                // rating.
                if (index == 0) {
                    before = AppUtils.formatSignedRating(1500.0f, false);
                    after = AppUtils.formatSignedRating(graphView.history.getRecords().get(0).getRating(), false);
                } else {
                    before = AppUtils.formatSignedRating(graphView.history.getRecords().get(index - 1).getRating(), false);
                    after = AppUtils.formatSignedRating(graphView.history.getRecords().get(index).getRating(), false);
                }
                MatchResult result = graphView.history.getRecords().get(index);
                graphView.isPositive = result.isWon();
                if (!before.equals(after) && graphView.isPositive) {
                }
                StringBuilder sb = new StringBuilder();
                sb.append(Difficulty.labelAt(result.getLevel()));
                sb.append(" ");
                sb.append(before);
                sb.append(" - ");
                sb.append(after);
                graphView.selectedLabel = sb.toString();
                graphView.updateLabelColor();
            }
            graphView.invalidate();
        } else {
            graphView.invalidate();
        }
        // Returns true on every path so the detector keeps delivering the rest of the gesture.
        return true;
    }
}
