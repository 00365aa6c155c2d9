package com.dortara.freetactix;

class GameIdleWaitLoop implements Runnable {
	final MultiPlayerGameView view;

	GameIdleWaitLoop(MultiPlayerGameView multiPlayerGameView) {
		view = multiPlayerGameView;
	}

	// Waits until interrupted, then shows the info dialog unless it has been disabled.
	@Override
	public void run() {
		while (view.running) {
			try {
				// 2592000000 ms is 30 days, so in practice only an interrupt wakes this loop.
				Thread.sleep(2592000000L);
			} catch (InterruptedException localInterruptedException) {
			}

			// Every wake-up posts one dialog unless stopIllegalHandler is set, including the
			// wake-up meant to stop the loop.
			if (!view.stopIllegalHandler) {
				Runnable postDialog = new IdleRetryPoster(this);
				view.postDelayed(postDialog, 5L);
			}
		}
	}
}
