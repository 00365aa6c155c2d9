package com.dortara.freetactix;

import android.view.View;

// Calls onBackPressed on the how-to-play activity when clicked.
class HowToPlayBackClickListener implements View.OnClickListener {

    final HowToPlayScreenActivity activity;

    HowToPlayBackClickListener(HowToPlayScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The click acts exactly like the system back key on this activity.
        activity.onBackPressed();
    }
}
