/*
 * Runs on the player's handler thread and plays one sample once at normal rate with the player's
 * stereo volumes: index 1 is the click sample, index 2 the hint sample, and any other index plays
 * nothing.
 */
package com.dortara.core.ui;

class PlaySoundTask implements Runnable {
    final SoundPlayer player;
    final int soundIndex;

    PlaySoundTask(SoundPlayer player, int soundIndex) {
        this.player = player;
        this.soundIndex = soundIndex;
    }

    @Override
    public void run() {
        if (this.soundIndex == 1) {
            player.soundPool.play(player.clickSoundId, player.leftVolume, player.rightVolume, 1, 0, 1f);
        } else if (this.soundIndex == 2) {
            player.soundPool.play(player.otherSoundId, player.leftVolume, player.rightVolume, 1, 0, 1f);
        }
    }
}
