package com.dortara.game;

import com.dortara.tactix.filter.Difficulty;

/**
 * All state is static, so every call shares one player rating and one table of level ratings.
 */
public class EloCalculator {
    private static final float[] levelCenters = new float[]{500, 1000, 1500, 2000, 2500};
    private static final float[] levelFloors = new float[]{100, 600, 1100, 1600, 2100};
    private static final float[] levelCeilings = new float[]{900, 1400, 1900, 2400, 2900};
    /**
     * Level ratings start at the centers and drift with results, each kept within its floor and
     * ceiling. All tables are indexed by position in Difficulty.values(), with one entry per
     * constant in that order.
     */
    private static final float[] levelRatings = new float[levelCenters.length];

    static {
        System.arraycopy(levelCenters, 0, levelRatings, 0, levelRatings.length);
    }

    private static float rating;
    private static float ratingDelta;

    public static void setRating(float ratingRating) {
        rating = ratingRating;
    }

    /**
     * Apply the game result and calculate new rating
     *
     * @param gameLevel the level played against
     * @param won       whether the game was won
     * @param moves     the number of moves made
     * @return the new rating and the rating change
     */
    public static double[] applyResult(Difficulty gameLevel, boolean won, int moves) {
        float matchResult = won ? 1f : 0f;
        int pos = 0;
        for (Difficulty difficulty : Difficulty.values()) {
            if (difficulty == gameLevel) {
                break;
            }
            ++pos;
        }
        // an unknown level leaves the ratings unchanged
        if (pos == Difficulty.values().length)
            return new double[]{rating, ratingDelta};


        //select K factor
        float k = 24f;
        // K is 16 only when both ratings exceed 2400, 32 when either is below 2100, and 24
        // otherwise.
        float cpuRating = levelRatings[pos];
        if (cpuRating > 2400 && rating > 2400) {
            k = 16f;
        } else if (cpuRating < 2100 || rating < 2100) {
            k = 32f;
        }

        // Example: equal ratings give an expected score of 0.5, so a win with K 32 is worth 16
        // before the move adjustment.
        double expectedScore = 1.0 / (1.0 + Math.pow(10.0, (cpuRating - rating) / 400f));
        float ratingDiff = (float) ((matchResult - expectedScore) * k);
        // A win is divided by the move count (16 over 4 moves gives 4). A loss costs a further 0.1
        // per move, with 0 or 1 moves costing nothing extra.
        if (won) {
            if (moves <= 0)
                moves = 1;
            ratingDelta = ratingDiff / moves;
        } else {
            if (moves <= 1)
                moves = 0;
            ratingDelta = ratingDiff - 0.1f * moves;
        }

        // Every result moves the rating by at least 0.1 in the direction of the outcome.
        if (won && ratingDelta < 0.1f)
            ratingDelta = 0.1f;
        else if (!won && ratingDelta > -0.1f)
            ratingDelta = -0.1f;
        rating += ratingDelta;
        cpuRating -= ratingDelta;

        // The level rating moves opposite to the player. An update that would leave the level's
        // band is dropped and the old value stays.
        if (cpuRating >= levelFloors[pos] && cpuRating <= levelCeilings[pos])
            levelRatings[pos] = cpuRating;

        return new double[]{rating, ratingDelta};
    }

}
