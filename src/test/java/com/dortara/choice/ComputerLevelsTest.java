/*
 * Checks the computer opponents against an exact solver. Positions are bitmasks of available
 * cells, and lost() uses a memoised search to decide whether the player to move loses. The tests
 * draw positions that have both a winning and a losing move. They then check that the hardest
 * GameSession strategy, and each GroupChooser level from its threshold down, picks only winning
 * moves, while level 0 gives the win away. The side field sets the board width for moves(), and
 * lostMemo must be cleared whenever side changes, because the same mask names different cells on
 * different sides.
 */
package com.dortara.choice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dortara.board.state.BoardFactory;
import com.dortara.board.state.BoardState;
import com.dortara.freetactix.TactixApplication;
import com.dortara.game.CellBoard;
import com.dortara.game.GameSession;
import com.dortara.game.GameSettings;
import com.dortara.game.GameSnapshot;
import com.dortara.tactix.filter.BackgroundLoadTask;
import com.dortara.tactix.filter.Difficulty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComputerLevelsTest {
    /** Cells left at or below which levels 1..4 take only winning moves, for sides 4 and 5. */
    private static final int[][] PERFECT_FROM = {{0, 3, 5, 8, 10}, {0, 4, 7, 10, 12}};

    private final Map<Integer, Boolean> lostMemo = new HashMap<>();
    private int side;

    @Before
    public void loadFilters() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        TactixApplication.getSetFilter(activity);
        TactixApplication.getZipCodeFilter(activity);
    }

    /** Runs of available cells (bit i = cell i) in every row and column. */
    private List<Integer> moves(int mask) {
        List<Integer> moves = new ArrayList<>();
        for (int line = 0; line < side; line++) {
            for (int step : new int[] {1, side}) {
                int first = step == 1 ? line * side : line;
                for (int a = 0; a < side; a++) {
                    int run = 0;
                    for (int b = a; b < side && (mask >> (first + b * step) & 1) == 1; b++) {
                        run |= 1 << (first + b * step);
                        if (b > a || step == 1) moves.add(run);
                    }
                }
            }
        }
        return moves;
    }

    /** Whoever takes the last cell loses, so the empty board is won by the player to move. */
    private boolean lost(int mask) {
        if (mask == 0) return false;
        Boolean known = lostMemo.get(mask);
        if (known != null) return known;
        boolean lost = true;
        for (int move : moves(mask)) {
            // The search stops at the first move that leaves the opponent lost; the memo keeps
            // results only for the current side.
            if (lost(mask & ~move)) {
                lost = false;
                break;
            }
        }
        lostMemo.put(mask, lost);
        return lost;
    }

    /** A position of k cells with both a winning and a losing move. */
    private int position(int k, Random random) {
        // Random cells are added until there are k of them. The draw is repeated until the mover
        // can win and also has at least one move that hands the win to the opponent.
        while (true) {
            int mask = 0;
            while (Integer.bitCount(mask) < k) mask |= 1 << random.nextInt(side * side);
            boolean canLose = false;
            // canLose becomes true when some move leaves a position the opponent does not lose.
            for (int move : moves(mask)) canLose |= !lost(mask & ~move);
            if (!lost(mask) && canLose) return mask;
        }
    }

    private static int[] cells(int mask, int n) {
        int[] cells = new int[n * n];
        // Cell i is 1 when bit i is set (available) and 0 when taken.
        for (int i = 0; i < cells.length; i++) cells[i] = mask >> i & 1;
        return cells;
    }

    private static GroupChooser chooser(int level, BoardState board) {
        // Level 0 is the largest group, and any level of 4 or more falls to SmallGroupChooser.
        switch (level) {
            case 0: return new LargestGroupChooser(board, 0);
            case 1: return new AverageSizeChooser(board, 0);
            case 2: return new NearShortestWideChooser(board, 0);
            case 3: return new MediumGroupChooser(board, 0);
            default: return new SmallGroupChooser(board, 0);
        }
    }

    private boolean wins(int mask, List<Integer> move) {
        // Clears the move's cells and asks whether the opponent now faces a lost position.
        for (int cell : move) mask &= ~(1 << cell);
        return lost(mask);
    }

    @Test
    public void hardestLevelTakesTheWinningMoveNearTheEnd() {
        Random random = new Random(3);
        for (side = 4; side <= 5; side++) {
            lostMemo.clear();
            // side + 3 cells gives 7 on 4x4 and 8 on 5x5.
            int mask = position(side + 3, random);
            GameSnapshot snapshot = new GameSnapshot(side, cells(mask, side), 0, new int[side * side], true, 4,
                    false, new int[side], new byte[0]);
            GameSession game = new GameSession(snapshot, new GameSettings(), true);
            assertEquals(Difficulty.HARD, game.getStrategy());
            List<Integer> move = game.solve(new BackgroundLoadTask());
            // The available count must drop by the size of the chosen move, so solve applies its
            // move to the session's board.
            assertEquals(side + 3 - move.size(), game.getBoard().countAvailable());
            assertTrue("side " + side + " move " + move, wins(mask, move));
        }
    }

    @Test
    public void levelsFollowTheSettingsInDifficultyOrder() {
        for (int level = 0; level < 5; level++) {
            GameSettings settings = new GameSettings();
            settings.setLevel(level);
            GameSession game = new GameSession(new CellBoard(4), settings, false);
            game.applyStrategy();
            // Difficulty's declaration order must match the settings' levels 0 to 4.
            assertEquals(Difficulty.values()[level], game.getStrategy());
        }
    }

    @Test
    public void eachLevelPlaysPerfectlyFromItsThresholdDown() {
        Random random = new Random(5);
        for (side = 4; side <= 5; side++) {
            lostMemo.clear();
            for (int level = 1; level < 5; level++) {
                int mask = position(PERFECT_FROM[side - 4][level], random);
                GroupChooser chooser = chooser(level, BoardFactory.fromCells(cells(mask, side), 0));
                // choose runs twenty times on the same board, so a chooser that varies its pick
                // must win with every pick.
                for (int i = 0; i < 20; i++) {
                    chooser.choose();
                    assertTrue("level " + level + " side " + side, wins(mask, chooser.getSelected()));
                }
            }
            // the easiest level gives the win away whenever more than a few cells are left
            for (int k = 4; k <= PERFECT_FROM[side - 4][4]; k += 2) {
                int mask = position(k, random);
                GroupChooser easiest = chooser(0, BoardFactory.fromCells(cells(mask, side), 0));
                easiest.choose();
                assertFalse(wins(mask, easiest.getSelected()));
            }
        }
    }
}
