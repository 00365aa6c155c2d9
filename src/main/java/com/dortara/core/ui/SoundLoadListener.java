/*
 * Counts down the player's load latch once for each finished load, whatever its status, so
 * loadSounds stops waiting after both samples report.
 */
package com.dortara.core.ui;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final SoundPlayer player;

    SoundLoadListener(SoundPlayer player) {
        this.player = player;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        player.loadLatch.countDown();
    }
}
