/*
 * Handles the dialog's later button by playing the click sound, closing the dialog and saving the
 * current time as the end time. The paused flag is left as it is, and maybeShow only builds this
 * dialog when it is not paused. So later maybeShow calls keep counting, and they pass this end
 * time to the gate.
 */
package com.dortara.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dortara.game.SessionClock;
import com.dortara.storage.GameStorage;
import com.dortara.freetactix.TactixApplication;

import java.util.Date;

class RateLaterListener implements View.OnClickListener {
    final RatePrompt prompt;
    final Activity activity;
    final Dialog dialog;
    final SessionClock stats;
    final GameStorage storage;

    RateLaterListener(RatePrompt prompt, Activity activity, Dialog dialog,
                      SessionClock stats, GameStorage storage) {
        this.prompt = prompt;
        this.activity = activity;
        this.dialog = dialog;
        this.stats = stats;
        this.storage = storage;
    }

    @Override
    public void onClick(View v) {
        // The final argument 1 selects the click sample.
        TactixApplication.getSoundPlayer().playSound(activity, -1, 1);
        this.dialog.dismiss();
        this.stats.setEndTime(new Date());
        this.storage.saveRateInfo(this.activity, this.stats);
    }
}
