/*
 * Handles the rate button. It plays the click sound and closes the dialog, then saves the record
 * as paused with the current end time, which makes later maybeShow calls return at once. After
 * that it tries to open the app's store page. openStore tries the market scheme first and then the
 * web store page. If neither can be started, it saves again with paused cleared.
 */
package com.dortara.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dortara.game.SessionClock;
import com.dortara.storage.GameStorage;
import com.dortara.freetactix.TactixApplication;

import java.util.Date;

class RateYesListener implements View.OnClickListener {
    final RatePrompt prompt;
    final Activity activity;
    final Dialog dialog;
    final SessionClock stats;
    final GameStorage storage;

    RateYesListener(RatePrompt prompt, Activity activity, Dialog dialog,
                    SessionClock stats, GameStorage storage) {
        this.prompt = prompt;
        this.activity = activity;
        this.dialog = dialog;
        this.stats = stats;
        this.storage = storage;
    }

    private void openStore(Activity activity, GameStorage storage, SessionClock stats) {
        // Becomes false only when one of the startActivity calls returns normally.
        boolean error = true;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.dortara.freetactix")));
            error = false;
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.dortara.freetactix")));
                error = false;
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {

        }

        // no store could be opened: allow the prompt to come back later
        if (error) {
            this.stats.setEndTime(new Date());
            this.stats.setPaused(false);
            storage.saveRateInfo(activity, this.stats);
        }
    }

    @Override
    public void onClick(View v) {
        TactixApplication.getSoundPlayer().playSound(activity, -1, 1);
        this.dialog.dismiss();
        this.stats.setEndTime(new Date());
        // Paused is saved before the store is opened, so it is already stored when the store app
        // takes the foreground.
        this.stats.setPaused(true);
        this.storage.saveRateInfo(this.activity, this.stats);
        openStore(activity, storage, stats);
    }
}
