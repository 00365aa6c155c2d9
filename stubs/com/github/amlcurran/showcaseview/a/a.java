// Part of the stand-in for the ShowcaseView tutorial-overlay library (its fixed-point target,
// under the name the app's code uses): a point given in the overlay's coordinates.
package com.github.amlcurran.showcaseview.a;

import android.graphics.Point;

public class a implements b {
    private final Point point;

    public a(int x, int y) {
        point = new Point(x, y);
    }

    @Override
    public Point a() {
        return point;
    }
}
