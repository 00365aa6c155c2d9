/*
 * Holds win and loss counts and an int array of ratings; setRatings stores the given array itself,
 * and getRatings returns it.
 */
package com.dortara.game;

public class ScoreBoard {
    private int losses;
    private int wins;
    private int[] ratings;

    public int getWins() {
        return wins;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public void setRatings(int[] ratings) {
        this.ratings = ratings;
    }

    public void setLosses(int losses) {
        this.losses = losses;
    }

    public int[] getRatings() {
        return ratings;
    }

    public int getLosses() {
        return losses;
    }
}
