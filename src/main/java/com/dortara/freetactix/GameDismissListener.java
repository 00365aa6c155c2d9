package com.dortara.freetactix;

import android.content.DialogInterface;

class GameDismissListener implements DialogInterface.OnDismissListener {

    final SimpleGameView view;

    GameDismissListener(SimpleGameView view) {
        this.view = view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only dialogState 0 and 3 reach notifyAll. notifyAll throws IllegalMonitorStateException
        // unless drawLock's monitor is held, and the catch absorbs that.
        if (view.dialogState == 0 || view.dialogState == 3) {
            try {
                view.drawLock.notifyAll();
            } catch (RuntimeException e) {
                // do nothing, just continue execution
            }
        }
        try {
            // unlock throws IllegalMonitorStateException when this thread does not hold the lock.
            // That is caught as well.
            view.drawLock.unlock();
        } catch (RuntimeException e) {
            // do nothing, just continue execution
        }

    }
}
