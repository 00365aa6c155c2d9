package com.dortara.freetactix;

// While the graph is running, clears the selection every 7 seconds and redraws.
class GraphRefreshRunnable implements Runnable {

    final GraphView graphView;

    GraphRefreshRunnable(GraphView graphView) {
        this.graphView = graphView;
    }

    @Override
    public void run() {
        // running is rechecked after each wait; an interrupt cuts the wait short and skips
        // clearing for that pass.
        while (this.graphView.running) {
            try {
                Thread.sleep(7000L);
                if (this.graphView.hasSelection) {
                    this.graphView.hasSelection = false;
                    this.graphView.postInvalidate();
                }
            } catch (InterruptedException e) {
                // ignored
            }
        }
    }
}
