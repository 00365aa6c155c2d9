/*
 * Defines a test that a board state either passes or fails.
 */
package com.dortara.tactix.filter;

import com.dortara.board.state.BoardState;

public interface PuzzleFilter {
    boolean accepts(BoardState gameSet);
    boolean rejects(BoardState gameSet);
}
