/*
 * Steps the how-to-play page back on click, with the click sound played every time.
 */
package com.dortara.freetactix;

import android.view.View;

// Moves to the previous how-to-play page, down to page 1.
class HowToPlayPrevClickListener implements View.OnClickListener {

    final HowToPlayScreenActivity activity;

    HowToPlayPrevClickListener(HowToPlayScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.getSoundPlayer().playSound(activity, -1f, 1);
        // At page 1 the click still plays the sound, but the page is left as it is and refreshPage
        // is skipped.
        if ((activity.page - 1) >= 1) {
            activity.page = activity.page - 1;
            activity.refreshPage();
        }
    }
}
