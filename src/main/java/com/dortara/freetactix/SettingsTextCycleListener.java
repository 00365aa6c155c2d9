/*
 * Cycles through the level labels on each click. It plays the click sound, moves the stored level
 * to the next index with wraparound, shows that label and saves the options.
 */
package com.dortara.freetactix;

import android.view.View;
import android.widget.TextSwitcher;

class SettingsTextCycleListener implements View.OnClickListener {

    final SettingsActivity activity;
    final String [] items;
    final TextSwitcher switcher;


    SettingsTextCycleListener(SettingsActivity activity, String[] items,
                              TextSwitcher switcher) {
        this.activity = activity;
        this.items = items;
        this.switcher = switcher;
    }

    @Override
    public void onClick(View v) {
        activity.getSoundPlayer().playSound(activity, -1.0f, 1);
        int nextIndex = activity.gameState.getLevel() + 1;
        // Wraps to the start. With three items, level 2 becomes 3 % 3 = 0. An empty items array
        // makes the modulo throw ArithmeticException.
        nextIndex = nextIndex % items.length;
        activity.gameState.setLevel(nextIndex);
        switcher.setText(items[nextIndex]);
        activity.sessionHelper.saveOptions(activity, activity.gameState);
    }
}
