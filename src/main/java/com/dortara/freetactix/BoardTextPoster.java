/*
 * Carries the result text that GameBoardUpdateTask posts on the view. It hands a
 * BoardTextDialogShower to the activity's runOnUiThread, which runs it at once when already on the
 * UI thread.
 */
package com.dortara.freetactix;

import android.text.SpannableStringBuilder;

class BoardTextPoster implements Runnable {
	final SpannableStringBuilder text;
	final GameBoardUpdateTask task;

	BoardTextPoster(GameBoardUpdateTask gameBoardUpdateTask,
			SpannableStringBuilder result) {
		task = gameBoardUpdateTask;
		text = result;
	}

	@Override
	public void run() {
		Runnable showDialog = new BoardTextDialogShower(this);
		task.view.activity.runOnUiThread(showDialog);
	}
}
