/*
 * Opens the info screen from the main screen when its button is clicked.
 */
package com.dortara.freetactix;

import android.view.View;

// Click handler of the third main screen button.
class MainInfoClickListener implements View.OnClickListener {

    /**
     * The navigator is read from this activity on each click rather than captured when the
     * listener is built.
     */
    final MainScreenActivity activity;

    MainInfoClickListener(MainScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The click sound plays first, then navigator opens the screen for this button.
        activity.getAppComponent().playSound(activity, -1f, 1);
        activity.navigator.openInfo(activity);
    }
}
