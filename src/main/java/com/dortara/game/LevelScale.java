/*
 * Pairs an int array of values with a step size, with equality based on the array contents rather
 * than identity. The array is stored and returned as given, so callers that share it see each
 * other's changes.
 */
package com.dortara.game;

import java.util.Arrays;

public class LevelScale {
    private int[] values;
    private int step;

    public LevelScale() {

    }

    public LevelScale(int[] values, int step) {
        this.values = values;
        this.step = step;
    }

    public int[] getValues() {
        return values;
    }

    public int getStep() {
        return step;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        LevelScale that = (LevelScale) o;

        return step == that.step && Arrays.equals(values, that.values);

    }

    @Override
    public int hashCode() {
        // A null array hashes as 0.
        int result = values != null ? Arrays.hashCode(values) : 0;
        result = 31 * result + step;
        return result;
    }
}
