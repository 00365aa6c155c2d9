/*
 * Checks EloCalculator.applyResult after setRating has set the player's rating. The returned array
 * holds the player's new rating at index 0 and the change at index 1. The third argument is a
 * count of moves, and the expected changes depend on it. Because each level keeps its own rating
 * between calls, a second call against the same level within a test sees that level already moved
 * by the first.
 */
package com.dortara.game;

import static org.junit.Assert.assertEquals;

import com.dortara.tactix.filter.Difficulty;

import org.junit.Test;

/** The level ratings are shared statics, so each test plays against its own level. */
public class EloCalculatorTest {

    @Test
    public void evenWinIsSplitOverTheMoves() {
        EloCalculator.setRating(1500);
        double[] result = EloCalculator.applyResult(Difficulty.LIGHT, true, 4);
        assertEquals(1504, result[0], 1e-4);
        assertEquals(4, result[1], 1e-4);
    }

    @Test
    public void everyResultMovesTheRatingByAtLeastATenth() {
        EloCalculator.setRating(2000);
        // A 2000 player beating the easiest level is owed almost nothing, but the change is held
        // at the 0.1 floor.
        assertEquals(0.1, EloCalculator.applyResult(Difficulty.EASIEST, true, 10)[1], 1e-6);
        EloCalculator.setRating(500);
        double[] loss = EloCalculator.applyResult(Difficulty.MEDIUM, false, 1);
        assertEquals(-0.1, loss[1], 1e-6);
        assertEquals(499.9, loss[0], 1e-4);
    }

    @Test
    public void theLevelRatingMovesTheOtherWay() {
        EloCalculator.setRating(1000);
        // a loss costs 0.1 more per move: -16 - 0.3
        assertEquals(-16.3, EloCalculator.applyResult(Difficulty.EASY, false, 3)[1], 1e-4);
        EloCalculator.setRating(1000);
        // the level now stands at 1016.3, so a win is worth more than 16
        assertEquals(16.750, EloCalculator.applyResult(Difficulty.EASY, true, 1)[1], 1e-3);
    }

    @Test
    public void strongPlayersMoveSlower() {
        EloCalculator.setRating(2500);
        // A 2500 player beating an even level gains only 8.
        assertEquals(8, EloCalculator.applyResult(Difficulty.HARD, true, 1)[1], 1e-4);
        EloCalculator.setRating(2300);
        // K 24 against the level, now at 2492
        assertEquals(-5.970, EloCalculator.applyResult(Difficulty.HARD, false, 1)[1], 1e-3);
    }
}
