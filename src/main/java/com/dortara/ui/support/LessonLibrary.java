/*
 * Serves the how-to-play pages. getLesson looks up two string resource ids and a 16-cell board by
 * page number in two parallel tables, then wraps them in a new ScoreBoard on every call.
 */
package com.dortara.ui.support;

import com.dortara.freetactix.R;
import com.dortara.game.ScoreBoard;

/**
 * The seven how-to-play lessons. Each board is 4x4, row-major: 0 empty, 1 piece, 2 selected piece.
 */
public class LessonLibrary {

    /**
     * One row per lesson in page order. Each row must hold exactly 16 values, four rows of four,
     * and stay in step with TEXTS.
     */
    private static final int[][] BOARDS = {
            // 1: a move takes pieces side by side from one row or column
            {2, 2, 2, 1,
             1, 1, 1, 1,
             1, 1, 1, 1,
             1, 1, 1, 1},
            // 2: side by side in one row; the gap in the second row splits it
            {1, 2, 2, 1,
             1, 0, 1, 1,
             0, 1, 1, 0,
             1, 1, 0, 1},
            // 3: two pieces side by side: take one
            {0, 0, 0, 0,
             0, 2, 1, 0,
             0, 0, 0, 0,
             0, 0, 0, 0},
            // 4: four lone pieces: take one and leave three
            {1, 0, 0, 0,
             0, 0, 1, 0,
             0, 2, 0, 0,
             0, 0, 0, 1},
            // 5: take the whole row and leave the lone piece
            {0, 0, 0, 0,
             0, 2, 2, 2,
             0, 0, 0, 0,
             1, 0, 0, 0},
            // 6: take the highlighted piece and leave two pairs apart
            {1, 1, 2, 0,
             0, 0, 0, 0,
             0, 0, 0, 0,
             0, 0, 1, 1},
            // 7: a full board, as every game starts
            {1, 1, 1, 1,
             1, 1, 1, 1,
             1, 1, 1, 1,
             1, 1, 1, 1}
    };

    /**
     * Kept in the same order as BOARDS; the first id of each pair goes to setWins and the second
     * to setLosses.
     */
    private static final int[][] TEXTS = {
            {R.string.lesson1_wins, R.string.lesson1_losses},
            {R.string.lesson2_wins, R.string.lesson2_losses},
            {R.string.lesson3_wins, R.string.lesson3_losses},
            {R.string.lesson4_wins, R.string.lesson4_losses},
            {R.string.lesson5_wins, R.string.lesson5_losses},
            {R.string.lesson6_wins, R.string.lesson6_losses},
            {R.string.lesson7_wins, R.string.lesson7_losses}
    };

    /**
     * @param page lesson number, 1 to 7
     */
    public ScoreBoard getLesson(int page) {
        // Page 1 reads index 0 of both tables; a page outside 1 to 7 throws
        // ArrayIndexOutOfBoundsException before any lesson is returned.
        ScoreBoard lesson = new ScoreBoard();
        lesson.setWins(TEXTS[page - 1][0]);
        lesson.setLosses(TEXTS[page - 1][1]);
        lesson.setRatings(BOARDS[page - 1]);
        return lesson;
    }
}
