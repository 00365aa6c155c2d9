/*
 * Background redraw loop. It sets view.running itself, then requests redraws from this non-UI
 * thread through postInvalidate until running turns false. Both catch blocks clear view.paused, so
 * interrupting the thread resumes drawing. A paused loop sees running=false only after such an
 * interrupt.
 */
package com.dortara.freetactix;

class GameRenderLoop implements Runnable {
	final MultiPlayerGameView view;

	GameRenderLoop(MultiPlayerGameView multiPlayerGameView) {
		view = multiPlayerGameView;
	}

	// Redraws every 30 ms; while paused, sleeps until interrupted.
	@Override
	public void run() {
		view.running = true;

		while (view.running) {
			if (!view.paused) {
				view.postInvalidate();

				try {
					Thread.sleep(30L);
				} catch (InterruptedException localInterruptedException1) {
					view.paused = false;
				}
			} else {
				try {
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException localInterruptedException2) {
					view.paused = false;
				}
			}
		}
	}
}
