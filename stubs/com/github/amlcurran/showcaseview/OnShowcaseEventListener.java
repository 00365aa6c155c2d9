// Part of the stand-in for the ShowcaseView tutorial-overlay library: the overlay's callbacks.
package com.github.amlcurran.showcaseview;

import android.view.MotionEvent;

public interface OnShowcaseEventListener {
    // A touch outside the OK button, which the overlay keeps from the views beneath it.
    void onShowcaseViewTouchBlocked(MotionEvent event);

    // The overlay is about to be removed.
    void a(ShowcaseView showcaseView);

    // The overlay has been dismissed and removed.
    void b(ShowcaseView showcaseView);

    // The overlay has been shown.
    void c(ShowcaseView showcaseView);
}
