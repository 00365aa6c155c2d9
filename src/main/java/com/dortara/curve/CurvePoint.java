/*
 * A value and a threshold, ordered by threshold alone in ascending order so that Curve can sort
 * its points; null compares as smaller.
 */
package com.dortara.curve;

public class CurvePoint implements Comparable {
    public int value;
    public int threshold;

    public CurvePoint(int v, int th) {
        this.value = v;
        this.threshold = th;
    }

    public int compareByThreshold(CurvePoint oth) {
        if (oth == null) return 1;
        return Integer.valueOf(this.threshold).compareTo(oth.threshold);
    }

    @Override
    public int compareTo(Object another) {
        return compareByThreshold((CurvePoint) another);
    }
}
