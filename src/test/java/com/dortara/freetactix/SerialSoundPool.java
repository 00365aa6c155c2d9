/*
 * Replaces Robolectric's sound pool shadow in the tests so that sound loads run one after another.
 */
package com.dortara.freetactix;

import android.content.Context;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The test host's sound pool, with loads taken one at a time: the app loads its two sounds from two
 * threads, which a real pool allows, but the host's pool keeps its records in a map that is not
 * thread-safe and can lose one. Registered for every test in robolectric.properties.
 */
@Implements(SoundPool.class)
public class SerialSoundPool extends ShadowSoundPool {

    /**
     * synchronized locks the shadow instance, so two threads loading into the same pool wait their
     * turn. Other pool calls are not locked.
     */
    @Implementation
    @Override
    protected synchronized int load(Context context, int resId, int priority) {
        return super.load(context, resId, priority);
    }
}
