/*
 * Keeps a square board as a flat int array of size*size cells, with the turn, last move and active
 * flag, and writes them all into one byte record. Setters replace fields directly, and getCells
 * returns the array itself, so edits made through it reach the next toBytes.
 */
package com.dortara.game;

import com.dortara.storage.BitPacker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CellBoard extends ErrorLog implements BinaryData {
    private int lastMove = -1;
    private int turn;
    private int[] cells;
    private boolean active;

    public CellBoard(int size) {
        cells = new int[size * size];
        active = true;
    }

    public void setCells(int[] cells) {
        this.cells = cells;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream out = null;
        try {
            // This sets only the initial capacity. 73 is 16 cells at 4 bytes plus 9 for turn,
            // lastMove and active, and 109 fits 25 cells the same way; other sizes still work
            // because the stream grows.
            if (cells.length == 4 * 4)
                out = new ByteArrayOutputStream(73);
            else
                out = new ByteArrayOutputStream(109);
            for (int i : cells) {
                out.write(BitPacker.intToBytes(i));
            }
            out.write(BitPacker.intToBytes(turn));
            out.write(BitPacker.intToBytes(lastMove));
            out.write(new byte[] {(byte) (active ? 1 : 0)});
            return out.toByteArray();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public void setLastMove(int lastMove) {
        this.lastMove = lastMove;
    }

    public int getLastMove() {
        return lastMove;
    }

    public int[] getCells() {
        return cells;
    }

    public int getTurn() {
        return turn;
    }

    public boolean isActive() {
        return active;
    }

    public void clearCells() {
        // After this, toBytes throws NullPointerException until setCells is called again.
        cells = null;
    }
}
