/*
 * Step function over points sorted by threshold.
 */
package com.dortara.curve;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Curve {
    private List points;

    public Curve(CurvePoint... initialPoints) {
        this.points = new ArrayList(initialPoints.length);
        for (int i = 0; i < initialPoints.length; i++) {
            points.add(initialPoints[i]);
        }

        Collections.sort(points);
    }

    /**
     * Returns the value of the first point whose threshold is at or above the input, or else the
     * last point's value. For example, with points (value 10, threshold 5) and (20, 8), inputs 3,
     * 6 and 9 give 10, 20 and 20.
     */
    public int valueAt(int threshold) {
        for (Object o : points) {
            CurvePoint point = (CurvePoint) o;
            if (point.threshold >= threshold) return point.value;
        }

        // beyond the last threshold: use the highest point's value
        return ((CurvePoint) points.get(points.size() - 1)).value;
    }
}
