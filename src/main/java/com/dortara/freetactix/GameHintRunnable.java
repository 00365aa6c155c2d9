/*
 * Ends a game and prepares the message for the result dialog. It takes drawLock, marks the game
 * restarted and decides from the game's status and config whether the move counts as human. It
 * then either submits the result or, for a stopped game, reads the last stored match. The dialog
 * is shown after a short post to the view and a hop to the UI thread.
 */
package com.dortara.freetactix;

import android.text.SpannableStringBuilder;

import com.dortara.game.GameSettings;
import com.dortara.game.MatchResult;
import com.dortara.game.RecordHistory;
import com.dortara.storage.GameStorage;

import java.util.Deque;
import java.util.concurrent.TimeUnit;

class GameHintRunnable implements Runnable {

    final SimpleGameView view;

    GameHintRunnable(SimpleGameView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // With no activity attached, nothing runs and the lock is never taken.
        if (view.activity != null) {
            try {
                // Waits up to 30 * 24 * 3600 = 2,592,000 seconds (30 days). The boolean result is
                // ignored, so after a timeout the body runs without the lock. The finally block
                // therefore unlocks only if the lock is held.
                view.drawLock.tryLock(30 * 24 * 3600, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }

            try {
                view.game.restarted = true;
                boolean humanMove = false;

                boolean humanIsCurrent =
                        view.game.getConfig().isActive();
                // A human move is status 0 with the config active, or status 1 with it inactive.
                // For example, status 1 and active gives false.
                if ((view.game.getStatus() == 0 && humanIsCurrent) ||
                        (view.game.getStatus() == 1 && !humanIsCurrent)) {
                    humanMove = true;
                }
                SpannableStringBuilder message;
                // A stopped game submits nothing. It reports the last stored match instead, and
                // only when rated games are on.
                if (!view.stopped) {
                    double[] result = view.submitResult(humanMove);
                    message = view.submitResultText(result, humanMove);
                } else {
                    // using the most recent history
                    GameStorage gameStorage = view.activity.getStorage();
                    GameSettings gameState = gameStorage.loadOptions(view.activity);
                    if (gameState.isRated()) {
                        RecordHistory matchHistory = gameStorage.loadHistory(view.activity);
                        Deque matchResults = matchHistory.getRecords();
                        // Expects at least one stored record: getLast on an empty Deque throws
                        // NoSuchElementException.
                        MatchResult lastMatch = (MatchResult) matchResults.getLast();
                        double rating = lastMatch.getRating();
                        double ratingDelta = lastMatch.getRatingDelta();
                        // Packs the stored rating first and its delta second into the array passed
                        // to submitResultText.
                        double[] result = {rating, ratingDelta};
                        message = view.submitResultText(result, humanMove);
                    } else {
                        // When rated games are off, no rating is passed and the text builder gets
                        // null.
                        message = view.submitResultText(null, humanMove);
                    }
                }

                // Set before the post so the flag is already in place by the time the dialog is
                // shown.
                view.leaveDialogBlocked = true;
                GameHintPostRunnable postRunnable = new GameHintPostRunnable(this, message);
                view.postDelayed(postRunnable, 5);
            } finally {
                try {
                    if (view.drawLock.isHeldByCurrentThread()) {
                        view.drawLock.unlock();
                    }
                } catch (RuntimeException e) {
                    // do nothing, just allow the application to continue
                }
            }
        }
    }
}
