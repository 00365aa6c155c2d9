/*
 * Plays two moves through GameSession on a 4-wide CellBoard, then walks its history back and
 * forth. Every undo and redo call returns the cells it put back or took again as a BitSet, and
 * returns an empty set when there is nothing left to undo or redo. After both moves are undone the
 * board is full with 16 cells again; after both are redone it holds 11, which is 16 less 3 less 2.
 * The turn is 0 in both cases, because two moves bring it back to the first player.
 */
package com.dortara.history;

import static org.junit.Assert.assertEquals;

import com.dortara.game.CellBoard;
import com.dortara.game.GameSession;
import com.dortara.game.GameSettings;
import com.dortara.game.GameSnapshot;

import java.util.Arrays;
import java.util.BitSet;

import org.junit.Test;

/** Undo and redo as the game screen drives them: two steps each, a player's move and the reply. */
public class MoveHistoryTest {

    private static BitSet bits(int... cells) {
        BitSet bits = new BitSet();
        for (int cell : cells) bits.set(cell);
        return bits;
    }

    private static GameSession playTwoMoves() {
        GameSession game = new GameSession(new CellBoard(4), new GameSettings(), false);
        game.applyMove(Arrays.asList(0, 1, 2));
        game.applyMove(Arrays.asList(5, 9));
        return game;
    }

    @Test
    public void undoAndRedoWalkTheBoardBackAndForth() {
        GameSession game = playTwoMoves();
        assertEquals(bits(5, 9), game.undoFirstOfTwo());
        // undoFirstOfTwo and undoOnce together step back over both moves, the last one first.
        assertEquals(bits(0, 1, 2), game.undoOnce());
        assertEquals(16, game.getBoard().countAvailable());
        assertEquals(0, game.getBoard().getTurn());
        assertEquals(new BitSet(), game.undoOnce());

        assertEquals(bits(0, 1, 2), game.redoFirstOfTwo());
        assertEquals(bits(5, 9), game.redoOnce());
        assertEquals(11, game.getBoard().countAvailable());
        assertEquals(0, game.getBoard().getTurn());

        // a new move drops what could still be redone
        game.undoFirstOfTwo();
        game.applyMove(Arrays.asList(15));
        assertEquals(new BitSet(), game.redoOnce());
        // The undo restored cells 5 and 9, giving 13 cells, and taking cell 15 leaves 12.
        assertEquals(12, game.getBoard().countAvailable());
    }

    @Test
    public void historySavedWithTheGameStillUndoes() throws Exception {
        GameSession game = playTwoMoves();
        // The history goes into the snapshot as bytes, beside the board values and the turn.
        GameSnapshot saved = new GameSnapshot(4, game.getValues().clone(), game.getBoard().getTurn(), new int[16],
                true, 0, false, new int[4], game.history.toBytes());
        // Round-trips the snapshot through toBytes and parse, so the history has to survive its
        // byte form for the undos below to work.
        GameSnapshot restored = (GameSnapshot) new GameSnapshot(4).parse(saved.toBytes());

        GameSession resumed = new GameSession(restored, new GameSettings(), false);
        assertEquals(11, resumed.getBoard().countAvailable());
        assertEquals(bits(5, 9), resumed.undoFirstOfTwo());
        assertEquals(bits(0, 1, 2), resumed.undoOnce());
        assertEquals(16, resumed.getBoard().countAvailable());
    }
}
