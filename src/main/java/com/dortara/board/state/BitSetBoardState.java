/*
 * Holds a square board of any side length as a BitSet in row-major order, a set bit meaning the
 * cell is available, plus a turn value that occupy and vacate flip. rowOf and columnOf divide by
 * the stored side length, and isValidMove uses them to accept an unbroken run of one to five
 * available cells in one row or column. tryOccupy runs that check and occupy together under the
 * write lock. getLines reads five-cell column and row slices, looks each up in PatternTable and
 * maps the results back to board indices, while getCells and getBitSet expose the state as a fresh
 * int array or as the live BitSet.
 */
package com.dortara.board.state;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BitSetBoardState implements BoardState {

    private ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * One bit per cell; a set bit means available, so cardinality gives the count of available
     * cells.
     */
    private BitSet cells;
    /**
     * Side length, not cell count: a 5x5 board stores 5.
     */
    private int size;
    private int turn;

    /**
     * Sets all size * size bits so every cell starts available, with turn 0.
     */
    BitSetBoardState(int size) {
        int squareSize = size * size;
        cells = new BitSet(squareSize);
        this.size = size;
        cells.set(0, squareSize, true);
        turn = 0;
    }

    /**
     * The BitSet is cloned so moves on the copy leave the source untouched; the copy gets its own
     * lock from the field initializer.
     */
    BitSetBoardState(BitSetBoardState boardState) {
        size = boardState.size;
        cells = (BitSet) boardState.cells.clone();
        turn = boardState.turn;
    }

    BitSetBoardState(int[] cells, int turn) {
        // The side length is the square root truncated to int: 25 cells give 5.
        size = (int) Math.sqrt(cells.length);
        this.cells = new BitSet(cells.length);
        // Any value other than 1 counts as taken.
        for (int i = 0; i < cells.length; i++) {
            this.cells.set(i, cells[i] == 1);
        }
        this.turn = turn;
    }

    // Maps indices within a row or column slice to board indices.
    private List<List<Integer>> transformLines(List<List<Integer>> lines, int x, int spacing) {
        // Slice index pos maps to pos * spacing + x: for column 2 of a 5x5 board (x = 2, spacing
        // 5), index 3 becomes cell 17.
        List<List<Integer>> transformedLines = new ArrayList<>(lines.size());
        for (List<Integer> line : lines) {
            List<Integer> transformedLine = new ArrayList<>(line.size());
            for (Integer pos : line) {
                transformedLine.add(pos * spacing + x);
            }
            transformedLines.add(transformedLine);
        }
        return transformedLines;
    }

    private void addUnique(List<List<Integer>> target, List<List<Integer>> source) {
        // Keeps the first copy of each line; List.contains compares element by element.
        for (List<Integer> line : source) {
            if (!target.contains(line)) {
                target.add(line);
            }
        }
    }

    private int rowOf(int index) {
        // With size 5, index 13 is row 2 (13 / 5) and column 3 (13 % 5).
        return index / size;
    }

    private int columnOf(int index) {
        return index % size;
    }

    @Override
    public void reset() {
        // Sets bits 0 to size*size - 1, since the end index of BitSet.set is exclusive.
        cells.set(0, size * size, true);
        turn = 0;
    }

    @Override
    public void occupy(List<Integer> positions) {
        // Clears each listed bit and flips the turn without validating; tryOccupy is the checked
        // path.
        for (Integer pos : positions) {
            cells.clear(pos);
        }
        turn ^= 1;
    }

    @Override
    public void setState(int[] cells, int turn) {
        // Writes only indices below cells.length; any other bits keep their values.
        for (int i = 0; i < cells.length; i++) {
            this.cells.set(i, cells[i] == 1);
        }
        this.turn = turn;
    }

    @Override
    public boolean isAvailable(int index) {
        return cells.get(index);
    }

    @Override
    public int getTurn() {
        return turn;
    }

    @Override
    public boolean tryOccupy(List<Integer> positions) {
        try {
            // The write lock spans both the validity check and the change, so two tryOccupy calls
            // cannot both pass the check on the same cells.
            lock.writeLock().lock();
            if (!isValidMove(positions)) {
                return false;
            }
            occupy(positions);
            return true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void vacate(List<Integer> positions) {
        // Sets the bits again and flips the turn, undoing an occupy of the same cells when they
        // were available before it.
        for (Integer pos : positions) {
            cells.set(pos);
        }
        turn ^= 1;
    }

    @Override
    public int[] getCells() {
        // Builds a new 0/1 array on each call, so writes to it do not reach the BitSet.
        int[] bits = new int[size * size];
        for (int i = 0; i < bits.length; i++) {
            bits[i] = cells.get(i) ? 1 : 0;
        }
        return bits;
    }

    @Override
    public int countAvailable() {
        return cells.cardinality();
    }

    @Override
    public boolean isAligned(List<Integer> positions) {
        // This local shadows the side-length field and holds the number of positions.
        int size = positions.size();
        // Accepts two to four cells sharing a row or column, without checking adjacency or
        // availability: on a 5x5 board [1, 21] share column 1 and give true.
        if (size < 2 || size > 4) return false;
        switch (size) {
            case 2:
                int pos1p = positions.get(0);
                int pos2p = positions.get(1);
                int r1p = rowOf(pos1p);
                int r2p = rowOf(pos2p);
                int c1p = columnOf(pos1p);
                int c2p = columnOf(pos2p);
                return r1p == r2p || c1p == c2p;

            case 3:
                int pos1 = positions.get(0);
                int pos2 = positions.get(1);
                int pos3 = positions.get(2);
                int r1 = rowOf(pos1);
                int r2 = rowOf(pos2);
                int r3 = rowOf(pos3);
                int c1 = columnOf(pos1);
                int c2 = columnOf(pos2);
                int c3 = columnOf(pos3);
                return r1 == r2 && r2 == r3 || c1 == c2 && c2 == c3;

            case 4:
                int pos1q = positions.get(0);
                int pos2q = positions.get(1);
                int pos3q = positions.get(2);
                int pos4q = positions.get(3);
                int r1q = rowOf(pos1q);
                int r2q = rowOf(pos2q);
                int r3q = rowOf(pos3q);
                int r4q = rowOf(pos4q);
                int c1q = columnOf(pos1q);
                int c2q = columnOf(pos2q);
                int c3q = columnOf(pos3q);
                int c4q = columnOf(pos4q);
                return r1q == r2q && r2q == r3q && r3q == r4q || c1q == c2q && c2q == c3q && c3q == c4q;
        }
        return false;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public boolean isValidMove(List<Integer> positions) {
        // Shadows the field as well: this is the number of positions, and only 1 to 5 get past the
        // check.
        int size = positions.size();
        if (size == 0 || size > 5) return false;
        // A cleared bit means a taken cell, which rejects the whole move.
        for (Integer pos : positions) {
            if (!cells.get(pos)) {
                return false;
            }
        }
        switch (size) {
            case 1:
                return true;
            case 2:
                int pos1i = positions.get(0);
                int pos2i = positions.get(1);
                int r1i = rowOf(pos1i);
                int r2i = rowOf(pos2i);
                int c1i = columnOf(pos1i);
                int c2i = columnOf(pos2i);
                // Two cells must be orthogonal neighbours: on 5x5, 7 and 12 (column 2, rows 1 and
                // 2) pass, while 4 and 5 (end of row 0, start of row 1) fail.
                return r1i == r2i && Math.abs(c1i - c2i) == 1
                        || c1i == c2i && Math.abs(r1i - r2i) == 1;
            case 3:
                int pos1 = positions.get(0);
                int pos2 = positions.get(1);
                int pos3 = positions.get(2);
                int r1 = rowOf(pos1);
                int r2 = rowOf(pos2);
                int r3 = rowOf(pos3);
                int c1 = columnOf(pos1);
                int c2 = columnOf(pos2);
                int c3 = columnOf(pos3);
                // Three cells in one row pass when their column span is 2, e.g. columns 1, 3, 2
                // give 3 - 1 = 2.
                if (r1 == r2 && r2 == r3) {
                    int minCol = Math.min(Math.min(c1, c2), c3);
                    int maxCol = Math.max(Math.max(c1, c2), c3);
                    return maxCol - minCol == 2;
                } else if (c1 == c2 && c2 == c3) {
                    int minRow = Math.min(Math.min(r1, r2), r3);
                    int maxRow = Math.max(Math.max(r1, r2), r3);
                    return maxRow - minRow == 2;
                } else {
                    return false;
                }
            case 4:
                int pos1q = positions.get(0);
                int pos2q = positions.get(1);
                int pos3q = positions.get(2);
                int pos4q = positions.get(3);
                int r1q = rowOf(pos1q);
                int r2q = rowOf(pos2q);
                int r3q = rowOf(pos3q);
                int r4q = rowOf(pos4q);
                int c1q = columnOf(pos1q);
                int c2q = columnOf(pos2q);
                int c3q = columnOf(pos3q);
                int c4q = columnOf(pos4q);
                // Four cells need a span of 3 along their shared row or column: columns 1 to 4
                // pass, while 0, 1, 2, 4 span 4 and fail.
                if (r1q == r2q && r2q == r3q && r3q == r4q) {
                    int minCol = Math.min(Math.min(c1q, c2q), Math.min(c3q, c4q));
                    int maxCol = Math.max(Math.max(c1q, c2q), Math.max(c3q, c4q));
                    return maxCol - minCol == 3;
                } else if (c1q == c2q && c2q == c3q && c3q == c4q) {
                    int minRow = Math.min(Math.min(r1q, r2q), Math.min(r3q, r4q));
                    int maxRow = Math.max(Math.max(r1q, r2q), Math.max(r3q, r4q));
                    return maxRow - minRow == 3;
                }
                // A set in neither one row nor one column reaches the final false.
                break;
            case 5:
                int pos1k = positions.get(0);
                int pos2k = positions.get(1);
                int pos3k = positions.get(2);
                int pos4k = positions.get(3);
                int pos5k = positions.get(4);
                int r1k = rowOf(pos1k);
                int r2k = rowOf(pos2k);
                int r3k = rowOf(pos3k);
                int r4k = rowOf(pos4k);
                int r5k = rowOf(pos5k);
                int c1k = columnOf(pos1k);
                int c2k = columnOf(pos2k);
                int c3k = columnOf(pos3k);
                int c4k = columnOf(pos4k);
                int c5k = columnOf(pos5k);
                // Five cells need a span of 4, which on a 5x5 board means a full row or column.
                if (r1k == r2k && r2k == r3k && r3k == r4k && r4k == r5k) {
                    int minCol = Math.min(Math.min(Math.min(c1k, c2k), Math.min(c3k, c4k)), c5k);
                    int maxCol = Math.max(Math.max(Math.max(c1k, c2k), Math.max(c3k, c4k)), c5k);
                    return maxCol - minCol == 4;
                } else if (c1k == c2k && c2k == c3k && c3k == c4k && c4k == c5k) {
                    int minRow = Math.min(Math.min(Math.min(r1k, r2k), Math.min(r3k, r4k)), r5k);
                    int maxRow = Math.max(Math.max(Math.max(r1k, r2k), Math.max(r3k, r4k)), r5k);
                    return maxRow - minRow == 4;
                }
                break;
        }
        return false;
    }

    @Override
    public int getStatus() {
        // 2 while any bit is set; once the board is full, the current turn is returned.
        return cells.cardinality() > 0 ? 2 : turn;
    }

    @Override
    public List<List<Integer>> getLines() {
        ArrayList<List<Integer>> result = new ArrayList<>();
        // Buffer for one five-cell slice as 1/0 values; the loops read a five-by-five layout with
        // stride 5.
        int[] slice = new int[5];
        for (int i = 0; i < 5; i++) {
            // Column i reads bits i, i+5, i+10, i+15 and i+20; transformLines with spacing 5 maps
            // the slice indices back to them.
            slice[0] = cells.get(i) ? 1 : 0;
            slice[1] = cells.get(i + 5) ? 1 : 0;
            slice[2] = cells.get(i + 10) ? 1 : 0;
            slice[3] = cells.get(i + 15) ? 1 : 0;
            slice[4] = cells.get(i + 20) ? 1 : 0;
            // The value stored under the encoded slice is used as lines of slice indices 0 to 4.
            List<List<Integer>> columnLines = transformLines((List<List<Integer>>) PatternTable.patterns.get(PatternTable.encode(slice)), i, 5);
            addUnique(result, columnLines);
        }
        for (int i = 0; i < 5; i++) {
            // Row i starts at bit i * 5, and spacing 1 maps slice index k to offset + k.
            int offset = i * 5;
            slice[0] = cells.get(offset) ? 1 : 0;
            slice[1] = cells.get(offset + 1) ? 1 : 0;
            slice[2] = cells.get(offset + 2) ? 1 : 0;
            slice[3] = cells.get(offset + 3) ? 1 : 0;
            slice[4] = cells.get(offset + 4) ? 1 : 0;
            List<List<Integer>> rowLines = transformLines((List<List<Integer>>) PatternTable.patterns.get(PatternTable.encode(slice)), offset, 1);
            addUnique(result, rowLines);
        }
        return result;
    }

    /**
     * Returns the live BitSet, so changes made through it alter this board.
     */
    public BitSet getBitSet() {
        return cells;
    }

}
