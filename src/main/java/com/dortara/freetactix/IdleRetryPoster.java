/*
 * Posted to the view by GameIdleWaitLoop; it moves the work to the activity's UI thread to show
 * GameInfoDialogShower.
 */
package com.dortara.freetactix;

class IdleRetryPoster implements Runnable {
	final GameIdleWaitLoop loop;

	IdleRetryPoster(GameIdleWaitLoop gameIdleWaitLoop) {
		loop = gameIdleWaitLoop;
	}

	@Override
	public void run() {
		Runnable showDialog = new GameInfoDialogShower(this);
		loop.view.activity.runOnUiThread(showDialog);
	}
}
