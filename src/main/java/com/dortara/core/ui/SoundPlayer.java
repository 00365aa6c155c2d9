/*
 * Holds a sound pool with two samples and plays them unless the stored settings silence sound.
 * loadSounds starts one thread per sample and blocks until the load listener has counted two
 * completions. playSound posts a PlaySoundTask to the handler of the thread that created the
 * player.
 */
package com.dortara.core.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.dortara.game.GameSettings;
import com.dortara.storage.FileGameStorage;

import java.util.concurrent.CountDownLatch;

public class SoundPlayer {
    SoundPool soundPool;
    int clickSoundId;
    int otherSoundId;
    CountDownLatch loadLatch;

    float rightVolume;
    float leftVolume;
    private final Handler handler;

    public SoundPlayer() {
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        SoundLoadListener loadListener = new SoundLoadListener(this);
        soundPool.setOnLoadCompleteListener(loadListener);
        rightVolume = 0.3f;
        leftVolume = 0.3f;
        // Sized for exactly two loads; a latch cannot be reset, so a second loadSounds call does
        // not wait.
        loadLatch = new CountDownLatch(2);
        handler = new Handler();
    }

    public void loadSounds(Context ctx) {
        Thread t1 = new Thread(new LoadFirstSoundTask(this, ctx));
        Thread t2 = new Thread(new LoadSecondSoundTask(this, ctx));

        t1.start();
        t2.start();

        try {
            loadLatch.await();
        } catch (InterruptedException e) {
        }
    }

    public void playSound(Context ctx, float volume, int which) {
        FileGameStorage storage = new FileGameStorage();
        GameSettings options = storage.loadOptions(ctx);
        // Options are read again on every call; sound plays only when mute is off and sound is on.
        if (!options.isMuted() && options.isSoundOn()) {
            handler.post(new PlaySoundTask(this, which));
        }
    }
}
