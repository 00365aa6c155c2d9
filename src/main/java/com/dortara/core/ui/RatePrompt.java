/*
 * Decides whether to show the rate-the-app dialog, and builds it. maybeShow loads the saved rate
 * info and returns at once if it is paused. Otherwise it counts this call, stamping a start time
 * the first time, saves the record and asks an ActionGate whether to show the dialog. showDialog
 * gives both buttons listeners that share the same stats and storage objects. Their later saves
 * therefore build on the count written here.
 */
package com.dortara.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageButton;

import com.dortara.game.ActionGate;
import com.dortara.game.SessionClock;
import com.dortara.storage.FileGameStorage;
import com.dortara.storage.GameStorage;
import com.dortara.freetactix.R;

import java.util.Date;

public class RatePrompt {
    public RatePrompt() {

    }

    public void showDialog(final Activity activity, final GameStorage storage,
        final SessionClock stats) {
        final Dialog dialog = new Dialog(activity, R.style.RatePromptDialog);
        // The dialog cannot be cancelled, so it closes only through one of its two buttons, and
        // each of them saves the rate info.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_prompt);

        ImageButton rate = (ImageButton) dialog.findViewById(R.id.btn_rate_yes);
        rate.setOnClickListener(new RateYesListener(this,
                activity, dialog, stats, storage));

        ImageButton later = (ImageButton) dialog.findViewById(R.id.btn_rate_later);
        later.setOnClickListener(new RateLaterListener(this,
                activity, dialog, stats, storage));
        dialog.show();
    }

    public void maybeShow(Context ctx) {
        GameStorage storage = new FileGameStorage();
        SessionClock stats = storage.loadRateInfo(ctx);

        if (stats.isPaused()) {
            return;
        }

        if (stats.getStartTime() == null) {
            stats.setStartTime(new Date());
            stats.increment();
            stats.setPaused(false);
        } else {
            stats.increment();
        }

        storage.saveRateInfo(ctx, stats);

        ActionGate gate = new ActionGate(7, 50, 3);
        if (gate.isAllowed(stats.getStartTime(), stats.getEndTime(), stats.getCount(), stats.isPaused())) {
            // The cast needs ctx to be an Activity; any other Context throws ClassCastException
            // here once the gate allows.
            showDialog((Activity) ctx, storage, stats);
        }
    }
}
