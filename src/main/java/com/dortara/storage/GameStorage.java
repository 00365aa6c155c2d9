/*
 * Declares paired load and save calls for game settings, match history and the rate-prompt clock,
 * plus a save for the board. Every call takes an Android Context, so an implementation can reach
 * the app's own storage through it.
 */
package com.dortara.storage;

import android.content.Context;

import com.dortara.game.CellBoard;
import com.dortara.game.GameSettings;
import com.dortara.game.RecordHistory;
import com.dortara.game.SessionClock;

/**
 * Loads and saves the app's settings, match history, rate-prompt record and board.
 */
public interface GameStorage {

    GameSettings loadOptions(Context context);

    void saveOptions(Context context, GameSettings settings);

    RecordHistory loadHistory(Context context);

    void saveHistory(Context context, RecordHistory history);

    SessionClock loadRateInfo(Context context);

    void saveRateInfo(Context context, SessionClock clock);

    void saveBoard(Context context, CellBoard board);
}
