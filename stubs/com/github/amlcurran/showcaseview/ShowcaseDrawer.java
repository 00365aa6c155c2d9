// Part of the stand-in for the ShowcaseView tutorial-overlay library: draws the spotlight.
package com.github.amlcurran.showcaseview;

import android.graphics.Canvas;

public interface ShowcaseDrawer {
    // Clears the spotlight, centred on (x, y), out of the dimmed overlay.
    void drawShowcase(Canvas canvas, float x, float y);

    // Height of the spotlight, so the text can keep clear of it.
    int getShowcaseHeight();
}
