/*
 * When a dialog closes, wakes threads waiting on dialogLock's monitor if dialogState is 0 or 3,
 * then releases dialogLock. Any RuntimeException from either step is swallowed.
 */
package com.dortara.freetactix;

import android.content.DialogInterface;

class GameViewDismissListener implements DialogInterface.OnDismissListener {
	final MultiPlayerGameView view;

	GameViewDismissListener(MultiPlayerGameView multiPlayerGameView) {
		view = multiPlayerGameView;
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		if ((view.dialogState == 0) || (view.dialogState == 3)) {
			try {
				// notifyAll requires holding this object's monitor, hence the synchronized block
				// on the same object.
				synchronized (view.dialogLock) {
					view.dialogLock.notifyAll();
				}
			} catch (RuntimeException localRuntimeException) {
			}
		}

		try {
			view.dialogLock.unlock();
		} catch (RuntimeException localRuntimeException) {
		}
	}
}
