/*
 * Turns a rating range into a LevelScale of sorted multiples of 10 spaced by a step, centered in
 * the range and reaching one step past each end. Mode 1 returns a fixed scale instead.
 */
package com.dortara.game;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class RatingBand {
    private float minRating;
    private float maxRating;
    private int mode;

    public RatingBand() {

    }

    public RatingBand(float minRating, float maxRating, int mode) {
        this.minRating = minRating;
        this.maxRating = maxRating;
        this.mode = mode;
    }

    private int roundUp(int val) {
        if (val % 10 != 0)
            return (val / 10 * 10 + 10);
        else
            return val;
    }

    private int roundDown(int val) {
        if (val % 10 != 0)
            return (val / 10 * 10);
        else
            return val;
    }

    public LevelScale buildScale() {
        if (mode == 1) {
            int[] values = { 1490, 1500, 1510 };
            return new LevelScale(values, 10);
        }

        // Worked trace: minRating 1432.5 and maxRating 1567.2 give ends 1430 and 1570 and center
        // 1500. The step is 140/10+1 = 15, rounded up to 20, giving values 1420 to 1580 in steps
        // of 20.
        int lowRating = (int) Math.floor(minRating);
        int highRating = (int) Math.ceil(maxRating);
        highRating = roundUp(highRating);
        lowRating = roundDown(lowRating);
        int center = (lowRating + highRating) / 2;
        // Rounded ends make the midpoint end in 0 or 5. It moves up 5 when minRating sits at least
        // as far above lowRating as maxRating sits below highRating, and down 5 otherwise.
        if (center % 10 == 5) {// keep the center on a multiple of 10
            if (minRating - lowRating >= highRating - maxRating)
                center = center + 5;
            else
                center = center - 5;
        }
        int step = (highRating - lowRating) / 10 + 1;
        step = roundUp(step);
        Set<Integer> ints = new TreeSet<Integer>();
        ints.add(center);
        int temp = center;
        while (temp > lowRating) {
            temp -= step;
            ints.add(temp);
        }
        temp = center;
        while (temp < highRating) {
            temp += step;
            ints.add(temp);
        }
        int[] result = new int[ints.size()];
        Iterator<Integer> iterator = ints.iterator();
        for (int i = 0; i < result.length; i++) {
            result[i] = iterator.next();

        }
        return new LevelScale(result, step);

    }
}
