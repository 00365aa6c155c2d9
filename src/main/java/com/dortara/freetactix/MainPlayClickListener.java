package com.dortara.freetactix;

import android.view.View;

// Play button: opens the two-player game in two-player mode, otherwise the one-player game.
class MainPlayClickListener implements View.OnClickListener {

    final MainScreenActivity activity;

    MainPlayClickListener(MainScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.getAppComponent().playSound(activity, -1f, 1);
        // The click sound plays first; with two-player mode on, the two-player game opens instead
        // of the one-player game.
        if (activity.storage.loadOptions(activity).isTwoPlayer()) {
            activity.navigator.openMultiplayer(activity);
        } else {
            activity.navigator.openGame(activity);
        }
    }
}
