package com.dortara.freetactix;

import android.view.View;

// Calls onBackPressed on the info activity when clicked.
class InfoBackClickListener implements View.OnClickListener {

    final InfoScreenActivity activity;

    InfoBackClickListener(InfoScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The click acts exactly like the system back key on this activity.
        activity.onBackPressed();
    }
}
