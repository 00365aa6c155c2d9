/*
 * Toggles the theme between two images on each click. It plays the click sound, flips the stored
 * theme index, shows the matching ball drawable and saves the options at once.
 */
package com.dortara.freetactix;

import android.view.View;
import android.widget.ImageSwitcher;

class SettingsImageToggleListener implements View.OnClickListener {

    final SettingsActivity activity;
    final ImageSwitcher switcher;

    SettingsImageToggleListener(SettingsActivity activity, ImageSwitcher switcher) {
        this.activity = activity;
        this.switcher = switcher;
    }

    @Override
    public void onClick(View v) {
        activity.getSoundPlayer().playSound(activity, -1.0f, 1);
        int nextIndex = activity.gameState.getThemeIndex() + 1;
        // Keeps the index at 0 or 1. For example, index 1 becomes 2 % 2 = 0 and shows ball, while
        // 0 becomes 1 and shows ball_2.
        nextIndex = nextIndex % 2;
        activity.gameState.setThemeIndex(nextIndex);
        if(nextIndex == 0) {
            switcher.setImageResource(R.drawable.ball);
        } else {
            switcher.setImageResource(R.drawable.ball_2);
        }
        activity.sessionHelper.saveOptions(activity, activity.gameState);
    }
}
