/*
 * Makes the settings screen's back control behave like the system Back key by calling the
 * activity's onBackPressed.
 */
package com.dortara.freetactix;

import android.view.View;

class SettingsBackClickListener implements View.OnClickListener {

    final SettingsActivity activity;

    SettingsBackClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
