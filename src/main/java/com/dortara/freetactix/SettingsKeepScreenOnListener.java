/*
 * Flips the option each click: the view's checked state, the stored hints flag and the window's
 * keep-screen-on flag all take the new value. The options are then saved.
 */
package com.dortara.freetactix;

import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;

/**
 * Toggles the keep-screen-on option (hints) and applies it straight away to this window's keep-screen-on flag.
 */
class SettingsKeepScreenOnListener implements View.OnClickListener {

    final SettingsActivity activity;
    final CheckedTextView checkedView;

    SettingsKeepScreenOnListener(SettingsActivity activity, CheckedTextView checkedView) {
        this.activity = activity;
        this.checkedView = checkedView;
    }


    @Override
    public void onClick(View v) {
        // The new value comes from the view's checked state, not the stored flag, so the view must
        // start out matching the stored option.
        boolean checked = !checkedView.isChecked();
        activity.getSoundPlayer().playSound(activity, -1.0f, 1);
        activity.gameState.setHints(checked);
        checkedView.setChecked(checked);
        if(checked) {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Saved after the window flag changes, so the setting is saved with the value just
        // applied.
        activity.sessionHelper.saveOptions(activity, activity.gameState);
    }
}
