/*
 * Holds a 4x4 board as sixteen ints, 1 for an available cell and 0 for a taken one, plus a turn
 * value that occupy and vacate flip. Static row and column tables are filled once in the static
 * block and read by isValidMove and isAligned. isValidMove accepts an unbroken run of one to four
 * available cells in a single row or column, and tryOccupy runs that check and occupy together
 * under the write lock. getLines cuts each column and row into a four-cell slice, looks it up in
 * PatternTable and maps the slice-relative lines back to board indices.
 */
package com.dortara.board.state;

import com.dortara.tactix.filter.PatternTable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ArrayBoardState implements BoardState {

    /**
     * Lookup tables indexed by cell 0..15: columns[i] is i % 4 and rows[i] is i / 4, so cell 6 is
     * row 1, column 2.
     */
    private static final int[] columns = new int[16];
    private static final int[] rows = new int[16];
    /**
     * adjacent[i][j] is true when cells i and j share a side; horizontal and vertical split that
     * by direction, and all three are false when i == j.
     */
    private static final boolean[][] adjacent = new boolean[16][16];
    private static final boolean[][] horizontal = new boolean[16][16];
    private static final boolean[][] vertical = new boolean[16][16];

    private ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * One entry per cell in row-major order, 1 meaning available and 0 taken, which lets
     * countAvailable just add up the array.
     */
    private int[] cells;
    /**
     * reset sets this to 0, and occupy and vacate each flip it with XOR, so through those calls it
     * stays 0 or 1.
     */
    private int turn;

    static {
        // The row and column tables must be complete before the second loop, because isAdjacent,
        // isHorizontal and isVertical read them.
        for (int i = 0; i < 16; i++) {
            columns[i] = i % 4;
            rows[i] = i / 4;
        }
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                adjacent[i][j] = isAdjacent(i, j);
                horizontal[i][j] = isHorizontal(i, j);
                vertical[i][j] = isVertical(i, j);
            }
        }
    }

    /**
     * Starts with every cell available and turn 0, the same state reset produces.
     */
    ArrayBoardState() {
        cells = new int[16];
        Arrays.fill(cells, 1);
        turn = 0;
    }

    /**
     * Copies the cell values so moves on the new board leave the source untouched; the new board
     * gets its own lock from the field initializer.
     */
    ArrayBoardState(ArrayBoardState boardState) {
        cells = new int[boardState.cells.length];
        System.arraycopy(boardState.cells, 0, cells, 0, boardState.cells.length);
        turn = boardState.turn;
    }

    /**
     * Copies the given array rather than keeping it, so later writes by the caller do not reach
     * this board.
     */
    ArrayBoardState(int[] cells, int turn) {
        this.cells = new int[cells.length];
        System.arraycopy(cells, 0, this.cells, 0, cells.length);
        this.turn = turn;
    }

    // Maps indices within a row or column slice to board indices.
    private List<List<Integer>> transformLines(List<List<Integer>> lines, int x, int spacing) {
        // Slice index pos becomes pos * spacing + x: in column 1 (x = 1, spacing 4) index 2 maps
        // to cell 9, and in the row starting at cell 8 (x = 8, spacing 1) index 3 maps to cell 11.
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

    /**
     * Appends only lines not yet in target; List.contains compares element by element, so a line
     * produced by both the column pass and the row pass of getLines is kept once.
     */
    private static void addUnique(List<List<Integer>> target, List<List<Integer>> source) {
        for (List<Integer> line : source) {
            if (!target.contains(line)) {
                target.add(line);
            }
        }
    }

    private static boolean isAdjacent(int i, int j) {
        if (i == j) {
            return false;
        }
        int ir = rows[i];
        int jr = rows[j];
        int ic = columns[i];
        int jc = columns[j];
        // True for orthogonal neighbours only: 5 and 9 are vertical neighbours, while 3 and 4 are
        // not, since 3 ends row 0 and 4 starts row 1.
        return (ir == jr && Math.abs(ic - jc) == 1) || (ic == jc && Math.abs(ir - jr) == 1);
    }

    private static boolean isHorizontal(int i, int j) {
        if (i == j) {
            return false;
        }
        int ir = rows[i];
        int jr = rows[j];
        int ic = columns[i];
        int jc = columns[j];
        return ir == jr && Math.abs(ic - jc) == 1;
    }

    private static boolean isVertical(int i, int j) {
        if (i == j) {
            return false;
        }
        int ir = rows[i];
        int jr = rows[j];
        int ic = columns[i];
        int jc = columns[j];
        return ic == jc && Math.abs(ir - jr) == 1;
    }

    @Override
    public void reset() {
        Arrays.fill(cells, 1);
        turn = 0;
    }

    @Override
    public void occupy(List<Integer> positions) {
        // Marks each listed cell taken and passes the turn without validating the move; tryOccupy
        // is the checked path.
        for (Integer pos : positions) {
            cells[pos] = 0;
        }
        turn ^= 1;
    }

    @Override
    public void setState(int[] cells, int turn) {
        // Copies cells.length entries into the existing array; with fewer than 16 values the
        // remaining cells keep their old state.
        System.arraycopy(cells, 0, this.cells, 0, cells.length);
        this.turn = turn;
    }

    @Override
    public boolean isAvailable(int index) {
        return cells[index] == 1;
    }

    @Override
    public int getTurn() {
        return turn;
    }

    @Override
    public boolean tryOccupy(List<Integer> positions) {
        try {
            // Holding the write lock across isValidMove and occupy stops another tryOccupy caller
            // from changing cells between the check and the write.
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
        // Undoes occupy: the cells become available and the turn flips back, restoring the earlier
        // state when those cells were available before.
        for (Integer pos : positions) {
            cells[pos] = 1;
        }
        turn ^= 1;
    }

    @Override
    public int[] getCells() {
        // Returns the internal array itself, so writes through it change the board.
        return cells;
    }

    @Override
    public int countAvailable() {
        int sum = 0;
        // Each cell is 0 or 1, so the sum is the number of available cells.
        for (int i = 15; i >= 0; i--) {
            sum += cells[i];
        }
        return sum;
    }

    @Override
    public boolean isAligned(List<Integer> positions) {
        int size = positions.size();
        // Only pairs and triples count, and they need only share a row or column, not be adjacent
        // or available: [0, 12] share column 0 and give true.
        if (size < 2 || size > 3) return false;
        switch (size) {
            case 3:
                int pos1 = positions.get(0);
                int pos2 = positions.get(1);
                int pos3 = positions.get(2);
                return rows[pos1] == rows[pos2] && rows[pos2] == rows[pos3]
                        || columns[pos1] == columns[pos2] && columns[pos2] == columns[pos3];
            case 2:
                int pos1p = positions.get(0);
                int pos2p = positions.get(1);
                return rows[pos1p] == rows[pos2p] || columns[pos1p] == columns[pos2p];
        }
        return false;
    }

    @Override
    public int getSize() {
        return 4;
    }

    @Override
    public boolean isValidMove(List<Integer> positions) {
        int size = positions.size();
        // Rejects an empty move, more than four cells and repeated indices: the HashSet of [5, 5]
        // has size 1 while the list has 2.
        if (size == 0 || size > 4 || new HashSet<Integer>(positions).size() < size) {
            return false;
        }
        // One taken cell makes the whole move invalid.
        for (Integer pos : positions) {
            if (cells[pos] == 0) {
                return false;
            }
        }
        switch (size) {
            case 1:
                return true;
            case 2:
                int pos1i = positions.get(0);
                int pos2i = positions.get(1);
                return rows[pos1i] == rows[pos2i] && Math.abs(columns[pos1i] - columns[pos2i]) == 1
                        || columns[pos1i] == columns[pos2i] && Math.abs(rows[pos1i] - rows[pos2i]) == 1;
            case 3:
                int pos1 = positions.get(0);
                int pos2 = positions.get(1);
                int pos3 = positions.get(2);
                // Three distinct cells in one row are contiguous exactly when their column span is
                // 2: [4, 6, 5] spans columns 0 to 2 and passes, [4, 5, 7] spans 0 to 3 and fails.
                if (rows[pos1] == rows[pos2] && rows[pos2] == rows[pos3]) {
                    int minCol = Math.min(Math.min(columns[pos1], columns[pos2]), columns[pos3]);
                    int maxCol = Math.max(Math.max(columns[pos1], columns[pos2]), columns[pos3]);
                    return maxCol - minCol == 2;
                } else if (columns[pos1] == columns[pos2] && columns[pos2] == columns[pos3]) {
                    int minRow = Math.min(Math.min(rows[pos1], rows[pos2]), rows[pos3]);
                    int maxRow = Math.max(Math.max(rows[pos1], rows[pos2]), rows[pos3]);
                    return maxRow - minRow == 2;
                }
                return false;
            case 4:
                int pos1q = positions.get(0);
                int pos2q = positions.get(1);
                int pos3q = positions.get(2);
                int pos4q = positions.get(3);
                // Four distinct cells sharing a row or column fill it completely, so the span of 3
                // holds whenever they share one.
                if (rows[pos1q] == rows[pos2q] && rows[pos2q] == rows[pos3q] && rows[pos3q] == rows[pos4q]) {
                    int minCol = Math.min(Math.min(columns[pos1q], columns[pos2q]),
                            Math.min(columns[pos3q], columns[pos4q]));
                    int maxCol = Math.max(Math.max(columns[pos1q], columns[pos2q]),
                            Math.max(columns[pos3q], columns[pos4q]));
                    return maxCol - minCol == 3;
                } else if (columns[pos1q] == columns[pos2q] && columns[pos2q] == columns[pos3q] &&
                        columns[pos3q] == columns[pos4q]) {
                    int minRow = Math.min(Math.min(rows[pos1q], rows[pos2q]),
                            Math.min(rows[pos3q], rows[pos4q]));
                    int maxRow = Math.max(Math.max(rows[pos1q], rows[pos2q]),
                            Math.max(rows[pos3q], rows[pos4q]));
                    return maxRow - minRow == 3;
                }
                // Four cells in neither one row nor one column fall through to false.
                break;
        }
        return false;
    }

    @Override
    public int getStatus() {
        // Returns 2 as soon as any cell is available; only a full board reports turn, which occupy
        // has already flipped after the last move.
        for (int i = 15; i >= 0; i--) {
            if (cells[i] == 1) {
                return 2;
            }
        }
        return turn;
    }

    @Override
    public List<List<Integer>> getLines() {
        ArrayList<List<Integer>> result = new ArrayList<>();
        // Reused buffer holding one column or row as 1/0 availability values in order.
        int[] slice = new int[4];
        for (int i = 0; i < 4; i++) {
            // Column i reads cells i, i+4, i+8 and i+12; transformLines with base i and spacing 4
            // maps the slice indices back to them.
            slice[0] = cells[i];
            slice[1] = cells[i + 4];
            slice[2] = cells[i + 8];
            slice[3] = cells[i + 12];
            // The value stored under the encoded slice is used as a list of lines given in slice
            // indices 0 to 3.
            List<List<Integer>> lines = transformLines((List<List<Integer>>) PatternTable.patterns.get(PatternTable.encode(slice)), i, 4);
            addUnique(result, lines);
        }
        for (int i = 0; i < 4; i++) {
            int offset = i * 4;
            // Row i covers cells offset to offset+3, so base offset and spacing 1 put slice index
            // k at cell offset + k.
            slice[0] = cells[offset];
            slice[1] = cells[offset + 1];
            slice[2] = cells[offset + 2];
            slice[3] = cells[offset + 3];
            List<List<Integer>> lines = transformLines((List<List<Integer>>) PatternTable.patterns.get(PatternTable.encode(slice)), offset, 1);
            addUnique(result, lines);
        }
        return result;
    }

}
