/*
 * Forwards a click to the settings activity's onSizeRadioSelected with the clicked view. It
 * behaves the same as SettingsClickListener.
 */
package com.dortara.freetactix;

import android.view.View;

class SettingsHandlerClickListener implements View.OnClickListener {

    final SettingsActivity activity;

    SettingsHandlerClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onSizeRadioSelected(v);
    }
}
