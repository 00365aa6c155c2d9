/*
 * Records one move: up to five board cell indices, and whether it will next be undone or redone.
 * toBitSet applies the move to the attached board, vacating the cells for UNDO and occupying them
 * for REDO, and returns the cells as a bit set. toBytes and fromBytes use a 24-byte form that does
 * not include the board. A decoded move therefore needs setBoard before toBitSet.
 */
package com.dortara.history;

import com.dortara.board.state.BoardState;
import com.dortara.game.BinaryData;
import com.dortara.storage.BitPacker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class Move implements BinaryData {
    private BoardState board;
    private List cells;
    private MoveType type;

    public Move() {
    }

    public Move(BoardState board, List cells, MoveType type) {
        this.board = board;
        // The list is copied, so later changes by the caller do not alter the recorded cells; the
        // constructor below keeps the given list instead.
        this.cells = new ArrayList(cells);
        this.type = type;
    }

    public Move(List cells, MoveType type) {
        this.cells = cells;
        this.type = type;
        this.board = null;
    }

    // layout: five 4-byte cell slots (-1 = empty), then the 4-byte type ordinal
    public BinaryData fromBytes(byte[] data) {
        List newCells = new ArrayList();
        byte[] cellBytes = new byte[4];
        int cIx = 0;
        for(int i = 0; i < 5; i++) {
            cIx = i * 4;
            System.arraycopy(data, cIx, cellBytes, 0, 4);
            int cell = BitPacker.bytesToInt(cellBytes);
            // Padding slots written as -1 are dropped, so the decoded list keeps only the real
            // cells in their order.
            if(cell != -1)
                newCells.add(cell);
        }

        // After the loop cIx is 16, the last slot's offset, so adding 4 points at byte 20, where
        // the type starts.
        cIx += 4;
        System.arraycopy(data, cIx, cellBytes, 0, 4);
        int typeIndex = BitPacker.bytesToInt(cellBytes);
        MoveType mt = MoveType.values()[typeIndex];
        return new Move(newCells, mt);
    }

    public void setType(MoveType flag) {
        this.type = flag;
    }

    public void setBoard(BoardState board) {
        this.board = board;
    }

    @Override
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bout = null;
        try {
            bout = new ByteArrayOutputStream(24);

            // With more than five cells this is negative, so no padding is written and the output
            // is longer than 24 bytes.
            int cc = 5 - cells.size(); // unused cell slots
            for(Object cell : cells) {
                bout.write(BitPacker.intToBytes((Integer) cell));
            }

            for(int i = 0; i < cc; i++) {
                bout.write(BitPacker.intToBytes(-1));
            }

            bout.write(BitPacker.intToBytes(type.ordinal()));
            return bout.toByteArray();
        } finally {
            if (bout != null) {
                try {
                    bout.close();
                } catch(IOException ignored) {
                }
            }
        }
    }

    public BitSet toBitSet() {
        if (type == MoveType.UNDO) {
            this.board.vacate(cells);
        } else {
            this.board.occupy(cells);
        }

        BitSet result = new BitSet(25);
        for(Object o : cells) {
            int c  = (Integer) o;
            result.set(c);
        }

        return result;
    }
}
