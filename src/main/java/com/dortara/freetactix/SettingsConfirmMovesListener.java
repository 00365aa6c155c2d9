/*
 * Toggles the confirm-moves option from a checked text view on the settings screen, then saves
 * every option through the activity's session helper.
 */
package com.dortara.freetactix;

import android.view.View;
import android.widget.CheckedTextView;

class SettingsConfirmMovesListener implements View.OnClickListener {

    final SettingsActivity activity;
    /**
     * The toggle's state is read from this view, so the view must match the stored option before
     * the first click; otherwise that click writes the same value back.
     */
    final CheckedTextView checkedView;

    SettingsConfirmMovesListener(SettingsActivity activity, CheckedTextView checkedView) {
        this.activity = activity;
        this.checkedView = checkedView;
    }


    @Override
    public void onClick(View v) {
        // The new value is the view's current check state flipped, not the stored option flipped.
        boolean checked = !checkedView.isChecked();
        activity.getSoundPlayer().playSound(activity, -1.0f, 1);
        activity.gameState.setConfirmMoves(checked);
        checkedView.setChecked(checked);
        // Saves after both the option and the view change, so the stored options match what is
        // shown.
        activity.sessionHelper.saveOptions(activity, activity.gameState);
    }
}
