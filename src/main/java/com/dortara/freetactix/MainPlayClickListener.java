package com.dortara.freetactix;

import android.view.View;

// Play button: shows the setup when not configured yet, otherwise starts the game.
class MainPlayClickListener implements View.OnClickListener {

    final MainScreenActivity activity;

    MainPlayClickListener(MainScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.getAppComponent().playSound(activity, -1f, 1);
        // The click sound plays first; a profile that is not configured yet gets the setup instead
        // of a game.
        if (!activity.profileManager.getProfile(activity).isConfigured()) {
            activity.settingsStore.showSetup(activity);
        } else {
            activity.settingsStore.startGame(activity);
        }
    }
}
