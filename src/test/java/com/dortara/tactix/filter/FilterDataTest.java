/*
 * Works out the true answer for each position with a memoised game search over bitmasks and
 * compares it with the filters' answers. A position is an int whose bit i is 1 when cell i is
 * still available. runs lists every row and column run as such a mask, a move removes a run that
 * lies wholly inside the position, and isLost caches its answers in known and lost. The 4x4 test
 * covers every mask except the full board. The 5x5 test checks a seeded sample of masks, each in
 * all four rotations, against the same answer.
 */
package com.dortara.tactix.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dortara.board.state.BoardFactory;
import com.dortara.board.state.BoardState;
import com.dortara.freetactix.TactixApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Random;

/**
 * Checks the filters' data (res/raw/bitdata, res/raw/uniquecodes) against the rules: a move takes
 * a run of available cells in one row or column, and whoever takes the last cell loses. accepts
 * must hold exactly when the player to move loses.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterDataTest {
    /**
     * Keyed by mask alone. JUnit makes a new instance for each test, so answers for 4x4 and 5x5
     * masks never mix.
     */
    private final BitSet known = new BitSet();
    private final BitSet lost = new BitSet();
    /**
     * Set by each test before its first call to isLost, and it must match that test's board size.
     */
    private List<Integer> runs;

    @Test
    public void everyFourByFourPositionMatchesTheRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PuzzleFilter filter = TactixApplication.getSetFilter(activity);
        runs = runs(4);
        // The full board never follows a move, so it is left out.
        for (int mask = 0; mask < 0xFFFF; mask++) {
            BoardState board = BoardFactory.fromCells(cells(mask, 16), 0);
            boolean expected = isLost(mask);
            assertEquals("mask " + mask, expected, filter.accepts(board));
            // rejects must always be the exact opposite of accepts.
            assertEquals("mask " + mask, !expected, filter.rejects(board));
        }
    }

    @Test
    public void fiveByFiveRotationsMatchTheRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PuzzleFilter filter = TactixApplication.getZipCodeFilter(activity);
        runs = runs(5);
        // A fixed seed keeps the sample, and so any failing mask, the same on every run.
        Random random = new Random(7);
        int lostCount = 0;
        for (int i = 0; i < 3000; i++) {
            // 1 << 25 bounds the draw to masks of 25 cells, so any 5x5 position can come up.
            int mask = random.nextInt(1 << 25);
            boolean expected = isLost(mask);
            if (expected) lostCount++;
            // Rotating the board maps every run onto another run, so all four rotations share one
            // answer; after the fourth turn the mask is back where it started.
            for (int turn = 0; turn < 4; turn++) {
                assertEquals("mask " + mask, expected, filter.accepts(BoardFactory.fromCells(cells(mask, 25), 0)));
                mask = rotate(mask);
            }
        }
        // A sample of about a tenth lost positions, so both answers are checked.
        assertTrue(lostCount > 100);
    }

    private boolean isLost(int mask) {
        // The search recurses into strictly smaller masks, so it is at most 25 calls deep.
        if (known.get(mask)) return lost.get(mask);
        // The empty board is won: the other player took the last cell.
        boolean result = mask != 0;
        for (int i = 0; i < runs.size() && result; i++) {
            int run = runs.get(i);
            // The position is lost unless some run lies wholly inside it and leaves a lost
            // position for the opponent. One cell alone is lost: its only move leaves 0, which is
            // won for the player then to move.
            if ((mask & run) == run && isLost(mask ^ run)) result = false;
        }
        known.set(mask);
        lost.set(mask, result);
        return result;
    }

    /**
     * A one-cell run is added only as a row, because the one-cell columns are the same cells. On a
     * 4x4 board that gives 4 x 10 row runs plus 4 x 6 longer column runs, 64 in all; on 5x5 it
     * gives 75 + 50 = 125.
     */
    private static List<Integer> runs(int size) {
        List<Integer> runs = new ArrayList<>();
        for (int line = 0; line < size; line++) {
            for (int from = 0; from < size; from++) {
                for (int to = from; to < size; to++) {
                    int row = 0;
                    int column = 0;
                    for (int k = from; k <= to; k++) {
                        // On line l the row run uses cells l * size + k, and the column run uses
                        // cells k * size + l.
                        row |= 1 << (line * size + k);
                        column |= 1 << (k * size + line);
                    }
                    runs.add(row);
                    if (to > from) runs.add(column);
                }
            }
        }
        return runs;
    }

    private static int[] cells(int mask, int count) {
        int[] cells = new int[count];
        // Bit i becomes cell i, 1 when it is available, and BoardFactory gets the cells with a
        // turn of 0.
        for (int i = 0; i < count; i++) cells[i] = (mask >> i) & 1;
        return cells;
    }

    private static int rotate(int mask) {
        int rotated = 0;
        for (int i = 0; i < 25; i++) {
            // The cell in row r and column c moves to row c and column 4 - r, a quarter turn
            // clockwise. Cell 0 at the top left goes to cell 4 at the top right.
            if ((mask >> i & 1) != 0) rotated |= 1 << (i % 5 * 5 + 4 - i / 5);
        }
        return rotated;
    }
}
