/*
 * Exercises FileGameStorage against the Robolectric application's private files. Options, match
 * history and rate info each save and load back equal. A missing file loads as the defaults with
 * the error flag clear, while a file cut short loads as the defaults with the flag set, which
 * tells the two cases apart. overwriteOnlyFile replaces the contents of the one file saved just
 * before, so it must follow exactly one save.
 */
package com.dortara.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dortara.game.GameSettings;
import com.dortara.game.MatchResult;
import com.dortara.game.RecordHistory;
import com.dortara.game.SessionClock;

import java.io.OutputStream;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final GameStorage storage = new FileGameStorage();

    /** Overwrites the only file the app has written so far. */
    private void overwriteOnlyFile(byte[] bytes) throws Exception {
        // Requiring exactly one file means the helper never has to work out which file belongs to
        // which record.
        assertEquals(1, context.fileList().length);
        // MODE_PRIVATE opens the file to replace its contents, so only the given bytes remain.
        try (OutputStream out = context.openFileOutput(context.fileList()[0], Context.MODE_PRIVATE)) {
            out.write(bytes);
        }
    }

    @Test
    public void savedRecordsLoadBackAlike() {
        GameSettings settings = new GameSettings();
        settings.setSoundOn(true);
        settings.setTwoPlayer(true);
        settings.setBoardSize(5);
        settings.setLevel(3);
        settings.setThemeIndex(1);
        storage.saveOptions(context, settings);
        assertEquals(settings, storage.loadOptions(context));

        RecordHistory history = new RecordHistory();
        // Record i has rating 1500 + i, so after 101 adds the ratings run from 1500 to 1600.
        for (int i = 0; i < 101; i++) history.addRecord(new MatchResult(i % 5, i % 2 == 0, 1500 + i, 0.5f * i, 1000L * i));
        storage.saveHistory(context, history);
        RecordHistory loaded = storage.loadHistory(context);
        // at most 100 records are kept: the oldest went
        assertEquals(100, loaded.getRecords().size());
        // The loaded list equals the in-memory one, so the in-memory history itself already held
        // only 100 records after 101 adds.
        assertEquals(history.getRecords(), loaded.getRecords());
        // 1501 is record 1, which shows record 0 was the one dropped and that the list runs oldest
        // first.
        assertEquals(1501f, loaded.getRecords().getFirst().getRating(), 0f);

        SessionClock clock = new SessionClock();
        clock.setStartTime(new Date(1234567L));
        clock.increment();
        storage.saveRateInfo(context, clock);
        // The start time and the count from one increment both survive the round trip.
        assertEquals(clock, storage.loadRateInfo(context));
    }

    @Test
    public void missingFilesGiveDefaultsWithoutErrors() {
        GameSettings settings = storage.loadOptions(context);
        // A first launch has no files, and that must not count as an error.
        assertEquals(new GameSettings(), settings);
        assertFalse(settings.hasErrors());
        RecordHistory history = storage.loadHistory(context);
        assertTrue(history.getRecords().isEmpty());
        assertFalse(history.hasErrors());
        SessionClock clock = storage.loadRateInfo(context);
        assertEquals(new SessionClock(), clock);
        assertFalse(clock.hasErrors());
    }

    @Test
    public void shortFilesGiveDefaultsAndAnError() throws Exception {
        storage.saveOptions(context, new GameSettings());
        // Three bytes are too few for the options record.
        overwriteOnlyFile(new byte[] {1, 1, 1});
        GameSettings settings = storage.loadOptions(context);
        assertEquals(new GameSettings(), settings);
        assertTrue(settings.hasErrors());

        // The options file is removed first, so the rate info file is again the only file when it
        // is overwritten.
        context.deleteFile(context.fileList()[0]);
        storage.saveRateInfo(context, new SessionClock());
        // Twelve bytes are too few for the rate info record, which again loads as the defaults
        // with the flag set.
        overwriteOnlyFile(new byte[12]);
        SessionClock clock = storage.loadRateInfo(context);
        assertEquals(new SessionClock(), clock);
        assertTrue(clock.hasErrors());
    }
}
