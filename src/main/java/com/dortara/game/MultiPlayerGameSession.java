/*
 * Holds one two-player game's position in three forms: a BoardState engine that checks and applies
 * moves, a CellBoard and a GameSnapshot. It also keeps the flags that track turns, results and the
 * connection. Moves from either side go through the engine. reset rebuilds the engine and copies
 * its cells and turn into the CellBoard, and close releases everything.
 */
package com.dortara.game;

import android.os.Handler;

import com.dortara.ui.AppUtils;
import com.dortara.tactix.filter.RandomIndex;
import com.dortara.board.state.BoardState;
import com.dortara.board.state.BoardFactory;
import com.dortara.freetactix.GameTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a CellBoard and a BoardState for the same game; each constructor builds the missing one
 * from the one it is given.
 */
public class MultiPlayerGameSession {

    private CellBoard board;
    private GameSettings settings;

    /**
     * The engine holds the live position: getCells and getBoardSize read it, not the CellBoard.
     */
    private BoardState engine;
    private GameSnapshot remoteBoard;
    private Handler handler;
    /**
     * A raw list; applyReceivedMove replaces it with the caller's own list.
     */
    public List history;
    /**
     * Drawn again on every construction and every reset.
     */
    public int seed;
    /**
     * Volatile, and also read and written under the monitor through getState and setState.
     */
    private volatile GameTypes.ConnectionState state;
    public volatile boolean awaitingMove;
    public volatile boolean everConnected;
    public GameTypes.PlayerSide winner;
    public boolean pendingResult;
    public boolean localDone;
    public volatile boolean ready;
    public boolean resultShown;

    public MultiPlayerGameSession(GameSnapshot boardState, GameSettings settings, Handler handler) {
        this.settings = settings;
        // The engine is rebuilt from the board's own cells and move count, so play continues from
        // that position.
        this.engine = BoardFactory.fromCells(boardState.getCells(), boardState.getMoves());
        this.remoteBoard = boardState;
        copyFromBoard(boardState);
        this.history = new ArrayList(5);
        this.awaitingMove = true;
        state = GameTypes.ConnectionState.NONE;
        everConnected = false;
        winner = GameTypes.PlayerSide.NONE;
        pendingResult = false;
        localDone = false;
        newSeed();
        this.handler = handler;
        this.ready = true;
    }

    public MultiPlayerGameSession(CellBoard board, GameSettings settings, Handler handler) {
        this.settings = settings;
        // A session started from a CellBoard gets a fresh engine of size 4. The CellBoard's cells
        // are only copied into the BoardState.
        engine = BoardFactory.create(4);
        this.board = board;
        // The board's fields go into a new GameSnapshot; the engine is not filled from them.
        copyFromCellBoard(board);
        this.history = new ArrayList(5);
        this.awaitingMove = true;
        state = GameTypes.ConnectionState.NONE;
        everConnected = false;
        winner = GameTypes.PlayerSide.NONE;
        pendingResult = false;
        // localDone is not assigned in this constructor and keeps its default of false.
        newSeed();
        this.handler = handler;
        this.ready = true;
    }

    /**
     * The side length is the truncated square root of the cell count, so the count must be a
     * perfect square. Mapping: solved becomes active, level becomes lastMove and moves becomes
     * turn; copyFromCellBoard maps them back.
     */
    private void copyFromBoard(GameSnapshot boardState) {
        // For example, 25 cells give side 5, while 24 cells would give 4 because the root, 4.898,
        // is truncated.
        board = new CellBoard((int) Math.sqrt(boardState.getCells().length));
        // Passes on the array reference from getCells, which CellBoard stores without copying.
        board.setCells(boardState.getCells());
        board.setActive(boardState.isSolved());
        board.setLastMove(boardState.getLevel());
        board.setTurn(boardState.getMoves());
    }

    private void copyFromCellBoard(CellBoard board) {
        // The side again comes from the cell count; for example, 16 cells give a GameSnapshot of
        // side 4.
        remoteBoard = new GameSnapshot((int) Math.sqrt(board.getCells().length));
        remoteBoard.setCells(board.getCells());
        remoteBoard.setSolved(board.isActive());
        remoteBoard.setLevel(board.getLastMove());
        remoteBoard.setMoves(board.getTurn());
    }

    private void newSeed() {
        seed = (new RandomIndex()).nextIndex(100000);
    }

    public synchronized GameTypes.ConnectionState getState() {
        return state;
    }

    public synchronized void setState(GameTypes.ConnectionState state) {
        this.state = state;
    }

    public synchronized void setHistory(List history) {
        this.history = history;
    }

    public synchronized void clearHistory() {
        history.clear();
    }

    public boolean isValidMove(List moves) {
        return engine.isValidMove(moves);
    }

    public void reset() {
        // The engine is reset first and the CellBoard is copied last, so the copy reflects the
        // fresh engine.
        engine.reset();
        history.clear();
        awaitingMove = true;
        localDone = false;
        newSeed();
        // The peer is told about the new game only while connected; the local reset runs either
        // way.
        if (getState() == GameTypes.ConnectionState.CONNECTED)
            handler.obtainMessage(GameTypes.MessageType.MESSAGE_NEW_GAME.ordinal()).sendToTarget();
        pendingResult = false;
        winner = GameTypes.PlayerSide.NONE;
        resultShown = false;
        // Copies the engine's fresh cells and turn into the stored board so getBoard reflects the
        // reset game.
        board.setCells(engine.getCells());
        board.setTurn(engine.getTurn());
        // The active flag is flipped rather than set, so it alternates with each reset.
        board.setActive(!board.isActive());
        ready = true;
    }

    public void applyOwnMove(List moves) {
        // isValidMove is a separate call; this method applies the move as given.
        engine.tryOccupy(moves);
        // Any status other than 2 marks a result as pending and records the winner.
        if (engine.getStatus() != 2) {
            pendingResult = true;
            // After a local move the winner recorded is OPPONENT; after a received move it is ME.
            winner = GameTypes.PlayerSide.OPPONENT;
        }
    }

    /**
     * @return the engine
     */
    public BoardState getEngine() {
        return engine;
    }

    public void applyReceivedMove(List moves) {
        engine.tryOccupy(moves);
        // Stores the caller's list itself as history, so a later clearHistory empties that list
        // too.
        setHistory(moves);
        awaitingMove = false;
        if (engine.getStatus() != 2) {
            pendingResult = true;
            winner = GameTypes.PlayerSide.ME;
        }
    }

    public GameSettings getSettings() {
        return settings;
    }

    public CellBoard getBoard() {
        return board;
    }

    public int[] getCells() {
        return engine.getCells();
    }

    public int getBoardSize() {
        return engine.getSize();
    }

    /**
     * Ends the session. The fields are nulled, so no other method may be called afterwards.
     */
    public void close() {
        // A second call throws NullPointerException at board.clearCells, because board is already
        // null by then.
        engine = null;
        settings = null;
        board.clearCells();
        board = null;
        remoteBoard.clearCells();
        remoteBoard = null;
        AppUtils.forceGc(1);
    }
}
