/*
 * Holds one saved game, a square grid's cells and marks plus per-row hints, two counters, two
 * flags and trailing extra bytes, and converts it to and from a flat byte array. Every int takes
 * four bytes from BitPacker, in a fixed order: size, the size² cells, the size² marks, the size
 * row hints, moves and level, then one byte each for solved and locked, then extra to the end.
 * parse and toBytes follow that same order, so a change to one must be made in the other.
 */
package com.dortara.game;

import com.dortara.storage.BitPacker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class GameSnapshot implements BinaryData {
    private int size;
    private int[] cells;
    private int[] marks;
    private int[] rowHints;
    private byte[] extra;
    private int moves;
    private boolean solved;
    private int level;
    private boolean locked;

    public GameSnapshot(int size) {
        this.size = size;
        cells = new int[size * size];
        marks = new int[size * size];
        rowHints = new int[size];
        extra = new byte[0];
    }

    /**
     * Keeps the passed arrays by reference; turn is stored as level, hintedIndex as rowHints and
     * flags as extra.
     */
    public GameSnapshot(int size, int[] cells, int moves, int[] marks, boolean solved, int turn, boolean locked, int[] hintedIndex, byte[] flags) {
        this.size = size;
        this.cells = cells;
        this.moves = moves;
        this.marks = marks;
        this.solved = solved;
        this.level = turn;
        this.locked = locked;
        this.rowHints = hintedIndex;
        this.extra = flags;
    }

    /**
     * Returns a new snapshot and leaves this one untouched. data must hold at least 4 × (2·size² +
     * size + 3) + 2 bytes or an arraycopy throws; any bytes after the two flag bytes become extra,
     * which may be empty.
     */
    public BinaryData parse(byte[] data) {
        byte[] buffer = new byte[4];
        System.arraycopy(data, 0, buffer, 0, 4);

        int size = BitPacker.bytesToInt(buffer);

        GameSnapshot state = new GameSnapshot(size);
        state.size = size;

        int offset = 4;

        for (int i = 0; i < state.cells.length; ++i) {
            System.arraycopy(data, offset, buffer, 0, 4);
            state.cells[i] = BitPacker.bytesToInt(buffer);
            offset += 4;
        }

        for (int i = 0; i < state.marks.length; ++i) {
            System.arraycopy(data, offset, buffer, 0, 4);
            state.marks[i] = BitPacker.bytesToInt(buffer);
            offset += 4;
        }

        for (int i = 0; i < size; ++i) {
            System.arraycopy(data, offset, buffer, 0, 4);
            state.rowHints[i] = BitPacker.bytesToInt(buffer);
            offset += 4;
        }

        System.arraycopy(data, offset, buffer, 0, 4);
        state.moves = BitPacker.bytesToInt(buffer);
        offset += 4;

        System.arraycopy(data, offset, buffer, 0, 4);
        state.level = BitPacker.bytesToInt(buffer);
        offset += 4;

        // Only a byte equal to 1 reads as true; any other value gives false.
        state.solved = data[offset] == 1;
        offset++;

        state.locked = data[offset] == 1;
        offset++;

        state.extra = new byte[data.length - offset];
        System.arraycopy(data, offset, state.extra, 0, state.extra.length);

        return state;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSolved(boolean solved) {
        this.solved = solved;
    }

    /**
     * Keeps the array reference; toBytes writes however many entries it holds while parse reads
     * exactly size², so a round trip needs size² cells.
     */
    public void setCells(int[] cells) {
        this.cells = cells;
    }

    public int getMoves() {
        return moves;
    }

    public void setMoves(int moves) {
        this.moves = moves;
    }

    public int[] getMarks() {
        return marks;
    }

    public int[] getCells() {
        return cells;
    }

    public boolean isSolved() {
        return solved;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getLevel() {
        return level;
    }

    public int[] getRowHints() {
        return rowHints;
    }

    public byte[] getExtra() {
        return extra;
    }

    /**
     * Also drops marks; toBytes iterates both arrays, so it cannot run after this.
     */
    public void clearCells() {
        cells = null;
        marks = null;
    }

    @Override
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream stream = null;

        try {

            // The initial capacities are exact sizes without extra: size 4 needs 4 + 64 + 64 + 16
            // + 4 + 4 + 1 + 1 = 158 bytes and size 5 needs 4 + 100 + 100 + 20 + 10 = 234; any
            // other size starts at 234 and the stream grows as needed.
            if (size == 4) {
                stream = new ByteArrayOutputStream(extra.length + 158);
            } else {
                stream = new ByteArrayOutputStream(extra.length + 234);
            }

            stream.write(BitPacker.intToBytes(size));

            for (int cell : cells) {
                stream.write(BitPacker.intToBytes(cell));
            }

            for (int mark : marks) {
                stream.write(BitPacker.intToBytes(mark));
            }

            for (int rowHint : rowHints) {
                stream.write(BitPacker.intToBytes(rowHint));
            }

            stream.write(BitPacker.intToBytes(moves));

            stream.write(BitPacker.intToBytes(level));

            byte[] buffer = new byte[1];

            buffer[0] = (byte) (solved ? 1 : 0);
            stream.write(buffer);

            buffer[0] = (byte) (locked ? 1 : 0);
            stream.write(buffer);

            stream.write(extra);

            return stream.toByteArray();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

}
