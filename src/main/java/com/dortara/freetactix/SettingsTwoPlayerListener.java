/*
 * Toggles the two-player option from a checked text view, updates which settings views are
 * visible, then saves every option.
 */
package com.dortara.freetactix;

import android.view.View;
import android.widget.CheckedTextView;

class SettingsTwoPlayerListener implements View.OnClickListener {

    final SettingsActivity activity;
    /**
     * The toggle's state is read from this view, so the view must match the stored option before
     * the first click.
     */
    final CheckedTextView checkedView;

    SettingsTwoPlayerListener(SettingsActivity activity, CheckedTextView checkedView) {
        this.activity = activity;
        this.checkedView = checkedView;
    }


    @Override
    public void onClick(View v) {
        // The value flipped is the one the view shows, not the stored option.
        boolean checked = !checkedView.isChecked();
        activity.getSoundPlayer().playSound(activity, -1.0f, 1);
        activity.gameState.setTwoPlayer(checked);
        checkedView.setChecked(checked);
        // Unlike the other toggles, this one also changes which views the activity shows before
        // the options are saved.
        SettingsActivity.updateVisibility(activity, checked);

        activity.sessionHelper.saveOptions(activity, activity.gameState);
    }
}
