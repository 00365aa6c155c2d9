/*
 * Render loop for the game view, meant to run on its own thread. While refreshing, it requests a
 * redraw about every 30 ms, or, when paused, sleeps until interrupted. An interrupt in either
 * branch clears paused.
 */
package com.dortara.freetactix;

class SimpleGameViewLoopRunnable implements Runnable {

    final SimpleGameView view;

    SimpleGameViewLoopRunnable(SimpleGameView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Set here, so clearing refreshing before this thread starts does not stop the loop.
        view.refreshing = true;
        while (view.refreshing) {
            if (!view.paused) {
                // postInvalidate may be called off the UI thread, and the 30 ms sleep caps redraws
                // at about 33 per second.
                view.postInvalidate();
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    view.paused = false;
                }
            } else {
                try {
                    // Long.MAX_VALUE milliseconds never runs out in practice, so only an interrupt
                    // resumes drawing.
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                    view.paused = false;
                }
            }
        }
    }
}
