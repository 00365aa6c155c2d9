/*
 * Loads the hint sample into the player's sound pool, on whatever thread runs it, and stores the
 * returned sample id for PlaySoundTask index 2.
 */
package com.dortara.core.ui;

import android.content.Context;

import com.dortara.freetactix.R;

class LoadSecondSoundTask implements Runnable {
    final SoundPlayer player;
    final Context context;

    LoadSecondSoundTask(SoundPlayer player, Context context) {
        this.player = player;
        this.context = context;
    }

    @Override
    public void run() {
        player.otherSoundId = player.soundPool.load(context, R.raw.hint, 1);
    }
}
