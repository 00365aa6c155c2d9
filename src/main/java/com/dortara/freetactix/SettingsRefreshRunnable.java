/*
 * Copies seven stored boolean options into seven checked views, then has the activity bind their
 * toggles. The checked states are set before binding.
 */
package com.dortara.freetactix;

import android.widget.CheckedTextView;

class SettingsRefreshRunnable implements Runnable {

    final SettingsActivity activity;

    final CheckedTextView checkFirst;

    final CheckedTextView checkSecond;

    final CheckedTextView checkThird;

    final CheckedTextView checkFourth;

    final CheckedTextView checkFifth;

    final CheckedTextView checkSixth;

    final CheckedTextView checkSeventh;

    /**
     * The seven views must be passed in the order listed in run: sound, rated, hints, confirm
     * moves, undo-redo, auto play, then two-player. A swap here shows one option in another's
     * view.
     */
    SettingsRefreshRunnable(SettingsActivity activity, CheckedTextView checkFirst, CheckedTextView
            checkSecond,  CheckedTextView checkThird,  CheckedTextView checkFourth,
                            CheckedTextView checkFifth, CheckedTextView checkSixth,
                            CheckedTextView checkSeventh) {
        this.activity = activity;
        this.checkFirst = checkFirst;
        this.checkSecond = checkSecond;
        this.checkThird = checkThird;
        this.checkFourth = checkFourth;
        this.checkFifth = checkFifth;
        this.checkSixth = checkSixth;
        this.checkSeventh = checkSeventh;
    }

    @Override
    public void run() {
        // The view order maps to sound, rated, hints, confirm moves, undo-redo, auto play and
        // two-player. Reordering the arguments changes which option each view shows.
        checkFirst.setChecked(activity.gameState.isSoundOn());
        checkSecond.setChecked(activity.gameState.isRated());
        checkThird.setChecked(activity.gameState.isHints());
        checkFourth.setChecked(activity.gameState.isConfirmMoves());
        checkFifth.setChecked(activity.gameState.isUndoRedo());
        checkSixth.setChecked(activity.gameState.isAutoPlay());
        checkSeventh.setChecked(activity.gameState.isTwoPlayer());
        // The same seven views go on to bindAllToggles in the same order. Binding comes after the
        // checked states are set, so any toggle logic that reads a view's state starts from the
        // stored value.
        activity.bindAllToggles(checkFirst, checkSecond, checkThird, checkFourth, checkFifth,
                checkSixth, checkSeventh);
    }

}
