package com.dortara.freetactix;

import com.dortara.core.ui.RatePrompt;

// Runs on the UI thread after loading: binds the buttons, dismisses the dialog and shows the prompt.
class DismissRunnable implements Runnable {

    final MainLoadRunnable task;

    DismissRunnable(MainLoadRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Buttons are bound before the dialog is dismissed, and the rate prompt's maybeShow comes
        // last.
        task.activity.bindShortcutListeners();
        task.dialog.dismiss();
        new RatePrompt().maybeShow(task.activity);
    }
}
