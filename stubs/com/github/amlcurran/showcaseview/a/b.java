// Part of the stand-in for the ShowcaseView tutorial-overlay library (its target type, under the
// name the app's code uses): a point on the screen that the overlay's spotlight marks.
package com.github.amlcurran.showcaseview.a;

import android.graphics.Point;

public interface b {
    Point a();
}
