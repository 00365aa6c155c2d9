package com.dortara.freetactix;

import android.view.View;

// Calls onBackPressed on the history activity when clicked.
class HistoryBackClickListener implements View.OnClickListener {

    final HistoryActivity activity;

    HistoryBackClickListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The click acts exactly like the system back key on this activity.
        activity.onBackPressed();
    }
}
