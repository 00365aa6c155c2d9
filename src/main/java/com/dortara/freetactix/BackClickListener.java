package com.dortara.freetactix;

import android.view.View;

// Calls onBackPressed on the game activity when clicked.
class BackClickListener implements View.OnClickListener {

    final GameActivity activity;

    BackClickListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The click acts exactly like the system back key on this activity.
        activity.onBackPressed();
    }
}
