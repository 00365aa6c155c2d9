/*
 * Runs a game session's solve step on a background thread and then plays a sound. params must hold
 * a GameSession at index 0 and a Context at index 1.
 */
package com.dortara.tactix.filter;

import android.content.Context;
import android.os.AsyncTask;

import com.dortara.freetactix.TactixApplication;
import com.dortara.game.GameSession;

public class BackgroundLoadTask extends AsyncTask<Object , Integer, Void> {
    @Override
    protected Void doInBackground(Object... params) {
        GameSession session = (GameSession)params[0];
        Context cntext = (Context)params[1];
        if (session != null) {
            try {
                // Any exception thrown by solve or by the sound call is swallowed, so the sound
                // plays only if solve returns normally.
                session.solve(this);
                TactixApplication.getSoundPlayer().playSound(cntext, -1f, 2);
            }
            catch (Exception e){
            }
        }
        return null;
    }
}
