/*
 * Schedules the result dialog. Under dialogLock it sets resultShown, builds the message for the
 * session's winner, sets leaveDialogBlocked, and posts a BoardTextPoster to the view 5 ms later.
 */
package com.dortara.freetactix;

import android.text.SpannableStringBuilder;

import java.util.concurrent.TimeUnit;

class GameBoardUpdateTask implements Runnable {
	final MultiPlayerGameView view;

	GameBoardUpdateTask(MultiPlayerGameView multiPlayerGameView) {
		view = multiPlayerGameView;
	}

	@Override
	public void run() {
		if (view.activity != null) {
			try {
				// If interrupted while waiting, the task returns without scheduling anything. On
				// timeout the steps below still run, and the finally block unlocks only when this
				// thread holds the lock.
				view.dialogLock.tryLock(2592000L, TimeUnit.SECONDS);
			} catch (InterruptedException localInterruptedException) {
				return;
			}

			try {
				view.gameSession.resultShown = true;
				final SpannableStringBuilder resultMessage = view.buildResultMessage(view.gameSession.winner);
				view.leaveDialogBlocked = true;
				Runnable postDialog = new BoardTextPoster(this, resultMessage);
				view.postDelayed(postDialog, 5L);
			} finally {
				try {
					if (view.dialogLock.isHeldByCurrentThread()) {
						view.dialogLock.unlock();
					}
				} catch (RuntimeException localRuntimeException2) {
				}
			}
		}
	}
}
