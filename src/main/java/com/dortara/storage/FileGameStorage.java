/*
 * Saves the settings, record history, rate info and board as one binary file each in the app's
 * private storage, using each object's own byte conversion. Every load starts from a fresh default
 * object that also serves as its ErrorLog, so a usable object always comes back. All reads and
 * writes pass through one static lock.
 */
package com.dortara.storage;

import android.content.Context;

import com.dortara.game.BinaryData;
import com.dortara.game.CellBoard;
import com.dortara.game.ErrorLog;
import com.dortara.game.GameSettings;
import com.dortara.game.RecordHistory;
import com.dortara.game.SessionClock;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps each record in its own app-private file. A missing file loads as the defaults; a file
 * that cannot be read or parsed loads as the defaults with the error in their ErrorLog.
 */
public class FileGameStorage implements GameStorage {
    /**
     * These names are relative to the app's private files directory; renaming one leaves data
     * saved under the old name unread.
     */
    private static final String OPTIONS_FILE = "options.dat";
    private static final String HISTORY_FILE = "history.dat";
    private static final String RATE_FILE = "rateinfo.dat";
    private static final String BOARD_FILE = "board.dat";
    // Shared by every instance, since SoundPlayer reads the options on its own thread.
    private static final Object LOCK = new Object();

    @Override
    public GameSettings loadOptions(Context context) {
        GameSettings settings = new GameSettings();
        // A read error is logged into settings itself and data comes back null, so the defaults
        // are returned together with that error.
        byte[] data = read(context, OPTIONS_FILE, settings);
        try {
            // Only a RuntimeException from parsing is caught here.
            return data == null ? settings : (GameSettings) settings.fromBytes(data);
        } catch (RuntimeException e) {
            settings.add(e);
            return settings;
        }
    }

    @Override
    public void saveOptions(Context context, GameSettings settings) {
        write(context, OPTIONS_FILE, settings);
    }

    @Override
    public RecordHistory loadHistory(Context context) {
        RecordHistory history = new RecordHistory();
        byte[] data = read(context, HISTORY_FILE, history);
        try {
            // Follows the same pattern as loadOptions, with parse in place of fromBytes.
            return data == null ? history : (RecordHistory) history.parse(data);
        } catch (RuntimeException e) {
            history.add(e);
            return history;
        }
    }

    @Override
    public void saveHistory(Context context, RecordHistory history) {
        write(context, HISTORY_FILE, history);
    }

    @Override
    public SessionClock loadRateInfo(Context context) {
        SessionClock clock = new SessionClock();
        byte[] data = read(context, RATE_FILE, clock);
        try {
            return data == null ? clock : (SessionClock) clock.fromBytes(data);
        } catch (RuntimeException e) {
            clock.add(e);
            return clock;
        }
    }

    @Override
    public void saveRateInfo(Context context, SessionClock clock) {
        write(context, RATE_FILE, clock);
    }

    @Override
    public void saveBoard(Context context, CellBoard board) {
        write(context, BOARD_FILE, board);
    }

    /**
     * Returns the whole file, or null when it is missing or unreadable (the latter noted in log).
     */
    private static byte[] read(Context context, String name, ErrorLog log) {
        // The lock is static, so every instance in the process takes turns, and a read through
        // this class cannot interleave with a write from another thread.
        synchronized (LOCK) {
            InputStream in = null;
            try {
                in = context.openFileInput(name);
                // The whole file is gathered in memory in 1024-byte chunks, with no size limit.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } catch (FileNotFoundException e) {
                // FileNotFoundException has to be caught before IOException, its superclass; a
                // missing file is normal, so it is not logged.
                return null;
            } catch (IOException e) {
                log.add(e);
                return null;
            } finally {
                // A failure while closing is ignored and does not change what is returned.
                try {
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static void write(Context context, String name, BinaryData data) {
        synchronized (LOCK) {
            OutputStream out = null;
            try {
                // Serializing comes before openFileOutput because opening in MODE_PRIVATE replaces
                // the file's content, so a throw in toBytes leaves the previous file as it was.
                byte[] bytes = data.toBytes();
                out = context.openFileOutput(name, Context.MODE_PRIVATE);
                out.write(bytes);
            } catch (IOException e) {
                // save errors are dropped; the next load falls back as described above
            } finally {
                try {
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
