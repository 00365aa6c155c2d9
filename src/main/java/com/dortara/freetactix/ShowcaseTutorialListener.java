/*
 * Counts calls to b in a one-element int array that is shared with the code creating this
 * listener. On the call that brings the count to exactly 1, it builds a second ShowcaseView on
 * target with the sheet title and detail strings and a SpotlightShape of width by height. That
 * view gets this same listener and is handed to activity.positionButton.
 */
package com.dortara.freetactix;

import android.view.MotionEvent;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.dortara.ui.SpotlightShape;

// Shows the follow-up showcase once, after the first one has been dismissed.
class ShowcaseTutorialListener implements OnShowcaseEventListener {

    final GameActivity activity;
    /**
     * A one-element array so that the count is a shared, mutable value rather than a copy.
     */
    final int[] counter;
    final com.github.amlcurran.showcaseview.a.b target;
    final int width;
    final int height;

    ShowcaseTutorialListener(GameActivity activity, int[] counter,
                              com.github.amlcurran.showcaseview.a.b target, int width, int height) {
        this.activity = activity;
        this.counter = counter;
        this.target = target;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onShowcaseViewTouchBlocked(MotionEvent event) {
    }

    @Override
    public void a(ShowcaseView showcaseView) {
    }

    @Override
    public void c(ShowcaseView showcaseView) {
    }

    @Override
    public void b(ShowcaseView showcaseView) {
        this.counter[0]++;
        // Since the new view reuses this listener, its own b call raises the count to 2 and builds
        // nothing; only the first b call starts a second view.
        if (this.counter[0] == 1) {
            ShowcaseView newSv = new com.github.amlcurran.showcaseview.t(activity)
                .a(target)
                .a(R.string.t_titleSheet)
                .b(R.string.t_detailSheet)
                .c()
                .a(new SpotlightShape(activity.getResources(), width, height, true))
                .a(this)
                .a(2L)
                .a();
            newSv.a(1);
            // The position is set after the view is built.
            activity.positionButton(newSv);
        }
    }
}
