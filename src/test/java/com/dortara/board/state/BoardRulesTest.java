/*
 * Checks the board states from BoardFactory against a brute-force reference. runs() lists every
 * unbroken stretch of available cells in each row and column. The tests compare that list with
 * getLines and isValidMove on random 4x4 and 5x5 boards. They then check the bookkeeping of
 * tryOccupy and vacate, and use GameSession to show that the game ends against whoever takes the
 * last cell.
 */
package com.dortara.board.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortara.game.CellBoard;
import com.dortara.game.GameSession;
import com.dortara.game.GameSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

public class BoardRulesTest {

    /** Every run of available cells in one row or column, found by walking the board. */
    private static Set<Set<Integer>> runs(int[] cells, int n) {
        Set<Set<Integer>> runs = new HashSet<>();
        for (int line = 0; line < n; line++) {
            for (int step : new int[] {1, n}) {
                int first = step == 1 ? line * n : line;
                for (int a = 0; a < n; a++) {
                    Set<Integer> run = new HashSet<>();
                    for (int b = a; b < n && cells[first + b * step] == 1; b++) {
                        run.add(first + b * step);
                        // The run is copied because the same set keeps growing as b advances.
                        runs.add(new HashSet<>(run));
                    }
                }
            }
        }
        return runs;
    }

    @Test
    public void linesAndLegalMovesMatchTheRulesOnBothBoards() {
        Random random = new Random(7);
        for (int n = 4; n <= 5; n++) {
            for (int trial = 0; trial < 40; trial++) {
                int[] cells = new int[n * n];
                // Trial 0 is a full board; in later trials each cell is available with chance 2 in
                // 3, from a fixed seed so failures repeat.
                for (int i = 0; i < cells.length; i++) cells[i] = trial == 0 || random.nextInt(3) > 0 ? 1 : 0;
                BoardState board = BoardFactory.fromCells(cells, 0);
                Set<Set<Integer>> expected = runs(cells, n);

                Set<Set<Integer>> lines = new HashSet<>();
                for (List<Integer> line : board.getLines()) {
                    assertTrue(board.isValidMove(line));
                    lines.add(new HashSet<>(line));
                }
                // Comparing as sets ignores order inside a line; the size check below catches
                // getLines returning the same line twice, which the set would hide.
                assertEquals(expected, lines);
                assertEquals(expected.size(), board.getLines().size());

                // every pair and triple of distinct cells is legal exactly when it is a run
                for (int a = 0; a < cells.length; a++) {
                    for (int b = a + 1; b < cells.length; b++) {
                        // Cells are passed out of order (b before a, c before a and b), so
                        // isValidMove must not depend on the order of the list.
                        assertEquals(expected.contains(new HashSet<>(Arrays.asList(a, b))),
                                board.isValidMove(Arrays.asList(b, a)));
                        for (int c = b + 1; c < cells.length; c++) {
                            assertEquals(expected.contains(new HashSet<>(Arrays.asList(a, b, c))),
                                    board.isValidMove(Arrays.asList(c, a, b)));
                        }
                    }
                }
            }
        }
        // A side of 4 yields ArrayBoardState and a side of 5 yields BitSetBoardState, so both
        // implementations are exercised by the random checks above.
        assertTrue(BoardFactory.create(4) instanceof ArrayBoardState);
        assertTrue(BoardFactory.create(5) instanceof BitSetBoardState);
        // full boards: 16 singles + 48 longer runs; 25 singles + 100 longer runs
        assertEquals(64, BoardFactory.create(4).getLines().size());
        assertEquals(125, BoardFactory.create(5).getLines().size());
    }

    @Test
    public void takenCellsLeaveTheLinesAndComeBackOnVacate() {
        for (int n = 4; n <= 5; n++) {
            BoardState board = BoardFactory.create(n);
            List<Integer> middle = Arrays.asList(1, 2);
            // Taking cells 1 and 2 passes the turn to player 1. After that, {0,1} fails because 1
            // is taken, and {0,3} is not a run because of the gap.
            assertTrue(board.tryOccupy(middle));
            assertEquals(1, board.getTurn());
            assertFalse(board.tryOccupy(Arrays.asList(0, 1)));
            assertFalse(board.isValidMove(Arrays.asList(0, 3)));
            assertEquals(n * n - 2, board.countAvailable());
            for (List<Integer> line : board.getLines()) {
                assertFalse(line.contains(1) || line.contains(2));
            }
            // Vacating the same cells restores both the available count and player 0's turn.
            board.vacate(middle);
            assertEquals(0, board.getTurn());
            assertEquals(n * n, board.countAvailable());
        }
    }

    /** Whoever takes the last cell loses: the game ends with the other player as the status. */
    @Test
    public void takingTheLastCellLoses() {
        for (int n = 4; n <= 5; n++) {
            GameSettings settings = new GameSettings();
            settings.setBoardSize(n);
            GameSession game = new GameSession(new CellBoard(n), settings, false);
            // Each full row is a legal run, and the game stays open with status 2 until the last
            // row is taken.
            for (int row = 0; row < n; row++) {
                assertFalse(game.complete);
                assertEquals(2, game.getStatus());
                List<Integer> move = new ArrayList<>();
                for (int c = 0; c < n; c++) move.add(row * n + c);
                assertTrue(game.isSolution(move));
                game.applyMove(move);
            }
            // player (n - 1) % 2 took the last row
            assertTrue(game.complete);
            // On 4x4, rows go to players 0,1,0,1, so player 1 takes the last cell and the status
            // is 0. On 5x5, player 0 takes the last row and the status is 1, which is n % 2 in
            // both cases.
            assertEquals(n % 2, game.getStatus());
        }
    }
}
