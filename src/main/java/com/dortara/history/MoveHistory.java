/*
 * Keeps the undo/redo history for one board as two stacks of moves. record pushes a new move and
 * empties the redo stack. undo pops a move, vacates its cells, flags it REDO and pushes it onto
 * the redo stack; redo does the reverse and occupies the cells. Both return the affected cells, or
 * an empty set when their stack is empty. The serialized form is a run of 25-byte records, undo
 * moves first and then redo moves, and a decoded history needs setBoard before undo or redo.
 */
package com.dortara.history;

import com.dortara.board.state.BoardState;
import com.dortara.game.BinaryData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Stack;

public class MoveHistory implements BinaryData {
    private Stack undoStack;
    private Stack redoStack;

    public MoveHistory() {
        undoStack = new Stack();
        redoStack = new Stack();
    }

    public MoveHistory(Stack undoStack, Stack redoStack) {
        this.undoStack = undoStack;
        this.redoStack = redoStack;
    }

    // each record is 25 bytes: a stack flag (1 = undo) followed by 24 move bytes
    public BinaryData fromBytes(byte[] dt) {
        // Bytes that do not make up a full record are ignored; for example, 60 bytes give two
        // records.
        int len = (dt.length / 25);

        List undo = new ArrayList();
        List redo = new ArrayList();

        byte[] moveBytes = new byte[24];
        for(int i = 0; i < len; i++) {
            byte type = dt[i * 25];
            System.arraycopy(dt, (i * 25) + 1, moveBytes, 0, 24);

            // Each record is decoded with a throwaway Move, because fromBytes returns a new
            // instance rather than filling in the receiver.
            Move move = (Move) new Move().fromBytes(moveBytes);
            if (type == 1) {
                undo.add(move);
            } else {
                redo.add(move);
            }
        }

        Stack undoStack = new Stack();
        // Records are added in stored order, bottom first, so each stack's top is its last record,
        // matching the order toBytes writes.
        undoStack.addAll(undo);
        Stack redoStack = new Stack();
        redoStack.addAll(redo);
        return new MoveHistory(undoStack, redoStack);
    }

    public void setBoard(BoardState board) {
        for(Object o : undoStack) {
            Move move = (Move) o;
            move.setBoard(board);
        }

        for(Object o : redoStack) {
            Move move = (Move) o;
            move.setBoard(board);
        }
    }

    public void record(BoardState state, List cells) {
        // invalidate entire redo stack
        this.redoStack.clear();
        // The move keeps its own copy of the cells and starts as UNDO, so the first undo vacates
        // them.
        this.undoStack.push(new Move(state, cells, MoveType.UNDO));
    }

    @Override
    public byte[] toBytes() throws IOException {
        // toArray lists a Stack from bottom to top; writing in that order lets fromBytes rebuild
        // the same stacks.
        Move[] undo = (Move[]) undoStack.toArray(new Move[undoStack.size()]);
        Move[] redo = (Move[]) redoStack.toArray(new Move[redoStack.size()]);
        ByteArrayOutputStream bout = null;
        try {
            bout = new ByteArrayOutputStream(
                    (undoStack.size() + redoStack.size()) * 25);

            byte[] e = new byte[]{1};
            for(Move undo1 : undo) {
                bout.write(e);
                bout.write(undo1.toBytes());
            }

            e = new byte[]{0};
            for(Move redo1 : redo) {
                bout.write(e);
                bout.write(redo1.toBytes());
            }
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

    public BitSet undo() {
        BitSet result;
        if (!undoStack.isEmpty()) {
            Move lastMove = (Move) undoStack.pop();
            result = lastMove.toBitSet();
            // Flagged REDO so that when redo pops this move, toBitSet occupies its cells again.
            lastMove.setType(MoveType.REDO);
            redoStack.push(lastMove);
        } else {
            result = new BitSet(25);
        }

        return result;
    }
    
    public BitSet redo() {
        BitSet result;

        if (!redoStack.isEmpty()) {
            Move undoneMove = (Move) redoStack.pop();
            result = undoneMove.toBitSet();
            undoneMove.setType(MoveType.UNDO);
            undoStack.push(undoneMove);
        } else {
            result = new BitSet(25);
        }
        
        return result;
    }

    public void clear() {
        undoStack.clear();
        redoStack.clear();
    }
    
    public boolean canUndoTwice() {
        return undoStack.size() >= 2;
    }

    public boolean canRedoTwice() {
        return redoStack.size() >= 2;
    }

    public boolean canUndo() {
        return undoStack.size() >= 1;
    }

    public boolean canRedo() {
        return redoStack.size() >= 1;
    }
}
