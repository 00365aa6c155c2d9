package com.dortara.board.state;

import java.util.List;

/**
 * Interface for representing the state of a square game board: which cells are
 * still available and whose turn it is.
 *
 * <p>Members:</p>
 * <ul>
 *   <li><code>int getTurn()</code>: Returns the current turn.</li>
 *   <li><code>boolean isAvailable(int index)</code>: Returns whether a given cell is available.</li>
 *   <li><code>int[] getCells()</code>: Retrieves all board cells, 1 for available and 0 for taken.</li>
 *   <li><code>boolean isValidMove(List<Integer> indices)</code>: Checks that all cells are available and form
 *       one unbroken run within a single row or column.</li>
 *   <li><code>boolean isAligned(List<Integer> indices)</code>: Checks if a set of cells share a row or a column.</li>
 *   <li><code>void occupy(List<Integer> indices)</code>: Takes the given cells and passes the turn.</li>
 *   <li><code>boolean tryOccupy(List<Integer> indices)</code>: Occupies the cells only if the move is valid.</li>
 *   <li><code>void setState(int[] cells, int turn)</code>: Sets the board cells and turn to specific values.</li>
 *   <li><code>int getStatus()</code>: Returns 2 while any cell is available, otherwise the current turn.</li>
 *   <li><code>void reset()</code>: Makes every cell available and sets the turn to 0.</li>
 *   <li><code>void vacate(List<Integer> indices)</code>: Makes the given cells available again and passes the turn.</li>
 *   <li><code>int countAvailable()</code>: Counts the number of available cells remaining.</li>
 *   <li><code>List<List<Integer>> getLines()</code>: Collects the lines found by the pattern table in every row
 *       and column of the board.</li>
 *   <li><code>int getSize()</code>: Returns the side length of the board.</li>
 * </ul>
 */
public interface BoardState {

    /**
     * Starts at 0 after reset and flips between 0 and 1 with every occupy or vacate.
     */
    int getTurn();

    boolean isAvailable(int index);

    int[] getCells();

    boolean isValidMove(List<Integer> positions);

    boolean isAligned(List<Integer> positions);

    /**
     * Does no validation, so callers check isValidMove first or use tryOccupy.
     */
    void occupy(List<Integer> positions);

    boolean tryOccupy(List<Integer> positions);

    /**
     * Cells are indexed row by row, and a cell holds 1 when it is available.
     */
    void setState(int[] cells, int turn);

    /**
     * The value 2 never clashes with a turn, because turns only take the values 0 and 1 from
     * reset.
     */
    int getStatus();

    void reset();

    /**
     * Reverses occupy for the same cells, flipping the turn back.
     */
    void vacate(List<Integer> positions);

    int countAvailable();

    List<List<Integer>> getLines();

    int getSize();

}
