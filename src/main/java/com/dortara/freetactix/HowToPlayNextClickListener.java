/*
 * Advances the how-to-play page on click, with the click sound played every time.
 */
package com.dortara.freetactix;

import android.view.View;

// Moves to the next how-to-play page, up to page 7.
class HowToPlayNextClickListener implements View.OnClickListener {

    final HowToPlayScreenActivity activity;

    HowToPlayNextClickListener(HowToPlayScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.getSoundPlayer().playSound(activity, -1f, 1);
        // At page 7 the click still plays the sound, but the page is left as it is and refreshPage
        // is skipped.
        if ((activity.page + 1) <= 7) {
            activity.page = activity.page + 1;
            activity.refreshPage();
        }
    }
}
