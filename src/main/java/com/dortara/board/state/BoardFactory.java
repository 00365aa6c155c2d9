/*
 * Picks the implementation by board shape: side 4 or a 16-cell array gives ArrayBoardState, and
 * anything else gives BitSetBoardState.
 */
package com.dortara.board.state;

public class BoardFactory {

    public static BoardState create(int boardSize) {
        if (boardSize == 4) {
            return new ArrayBoardState();
        } else {
            return new BitSetBoardState(boardSize);
        }
    }

    public static BoardState copy(BoardState boardState) {
        // Dispatches on runtime type; anything that is not an ArrayBoardState is cast to
        // BitSetBoardState.
        if (boardState instanceof ArrayBoardState) {
            return new ArrayBoardState((ArrayBoardState) boardState);
        } else {
            return new BitSetBoardState((BitSetBoardState) boardState);
        }
    }

    public static BoardState fromCells(int[] cells, int turn) {
        if (cells.length == 16) {
            return new ArrayBoardState(cells, turn);
        } else {
            return new BitSetBoardState(cells, turn);
        }
    }

}
