/*
 * Runs one game: it holds the board, two state holders kept in step (a GameSnapshot and a
 * CellBoard), a move history, and five move choosers, one of which plays moves while a separate
 * chooser computes hints. A session is built either from a saved snapshot, which rebuilds the
 * board from its cells and restores history from the snapshot's extra bytes, or from a CellBoard,
 * which starts a fresh board of the configured size with an empty history. solve and applyMove
 * both change the board, recompute complete and append to history. After release the fields are
 * nulled and the session cannot be used again.
 */
package com.dortara.game;

import com.dortara.ui.AppUtils;
import com.dortara.tactix.filter.BackgroundLoadTask;
import com.dortara.tactix.filter.Difficulty;
import com.dortara.board.state.BoardFactory;
import com.dortara.board.state.BoardState;
import com.dortara.choice.AverageSizeChooser;
import com.dortara.choice.GroupChooser;
import com.dortara.choice.LargestGroupChooser;
import com.dortara.choice.MediumGroupChooser;
import com.dortara.choice.NearShortestChooser;
import com.dortara.choice.NearShortestWideChooser;
import com.dortara.choice.SmallGroupChooser;
import com.dortara.history.MoveHistory;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

public class GameSession {

    /**
     * Indexed by difficulty level; the constructors and applyStrategy fill slots 0 to 4, so
     * Difficulty.count() has to be at least five.
     */
    private GroupChooser[] strategies = new GroupChooser[Difficulty.count()];
    private GameSettings settings;
    private BoardState board;
    private GameSnapshot state;
    private GroupChooser activeStrategy;
    private GroupChooser hintStrategy;
    private boolean strategiesEnabled;
    public boolean complete;
    public boolean restarted;
    public boolean solving;
    public boolean computingHints;
    public boolean undoRedoPending;
    public List solutions;
    public MoveHistory history;
    private CellBoard config;

    public GameSession(GameSnapshot state, GameSettings settings, boolean enableStrategies) {
        this.settings = settings;
        this.board = BoardFactory.fromCells(state.getCells(), state.getMoves());
        this.state = state;
        // initFromState must run before the turn is read below, because it is what creates config.
        this.initFromState(state);

        if (enableStrategies) {
            int group = this.pickStrategy(state, settings);
            int turn = this.config.getTurn();

            this.strategies[0] = new LargestGroupChooser(this.board, turn);
            this.strategies[1] = new AverageSizeChooser(this.board, turn);
            this.strategies[2] = new NearShortestWideChooser(this.board, turn);
            this.strategies[3] = new MediumGroupChooser(this.board, turn);
            this.strategies[4] = new SmallGroupChooser(this.board, turn);

            this.activeStrategy = this.strategies[group];

            this.hintStrategy = new NearShortestChooser(this.board, turn);
        }

        this.strategiesEnabled = enableStrategies;

        this.solving = false;
        this.computingHints = false;
        this.undoRedoPending = false;
        this.solutions = Collections.emptyList();
        // The saved history is rebuilt from the snapshot's extra bytes and then bound to this
        // session's board.
        this.history = (MoveHistory) new MoveHistory().fromBytes(state.getExtra());
        this.history.setBoard(this.board);
    }

    public GameSession(CellBoard config, GameSettings settings, boolean enableStrategies) {
        this.settings = settings;
        // The board starts fresh from the board-size setting, not from config's cells.
        this.board = BoardFactory.create(settings.getBoardSize());
        this.config = config;
        // Must come before pickStrategy below, which reads this.state, and initFromConfig is what
        // creates it.
        this.initFromConfig(config);

        if (enableStrategies) {
            int group = this.pickStrategy(this.state, settings);
            int turn = config.getTurn();

            this.strategies[0] = new LargestGroupChooser(this.board, turn);
            this.strategies[1] = new AverageSizeChooser(this.board, turn);
            this.strategies[2] = new NearShortestWideChooser(this.board, turn);
            this.strategies[3] = new MediumGroupChooser(this.board, turn);
            this.strategies[4] = new SmallGroupChooser(this.board, turn);

            this.activeStrategy = this.strategies[group];
            this.hintStrategy = new NearShortestChooser(this.board, turn);
        }

        this.strategiesEnabled = enableStrategies;

        this.solving = false;
        this.computingHints = false;
        this.undoRedoPending = false;
        this.solutions = Collections.emptyList();
        this.history = new MoveHistory();
    }

    /**
     * Picks the strategy index: the saved level if set, else the one from the settings.
     */
    private int pickStrategy(GameSnapshot state, GameSettings settings) {
        return state.getLevel() >= 0 ? state.getLevel() : settings.getLevel();
    }

    private void initFromState(GameSnapshot state) {
        // The snapshot holds a square grid, so its side is the square root of the cell count, e.g.
        // 25 cells give 5. Fields carry over as cells to cells, solved to active, level to
        // lastMove and moves to turn; initFromConfig applies the same mapping in reverse.
        this.config = new CellBoard((int) Math.sqrt(state.getCells().length));
        this.config.setCells(state.getCells());
        this.config.setActive(state.isSolved());
        this.config.setLastMove(state.getLevel());
        this.config.setTurn(state.getMoves());
    }

    private void initFromConfig(CellBoard config) {
        this.state = new GameSnapshot((int) Math.sqrt(config.getCells().length));
        this.state.setCells(config.getCells());
        this.state.setSolved(config.isActive());
        this.state.setLevel(config.getLastMove());
        this.state.setMoves(config.getTurn());
    }

    /**
     * Lets the active chooser pick a move from a copy of the board state, applies it with
     * tryOccupy and records it; if the task is cancelled at any checkpoint it resets solving and
     * returns null. Needs activeStrategy set, either by passing true to a constructor or by
     * calling applyStrategy.
     */
    public List solve(BackgroundLoadTask task) {
        this.solving = true;

        List solution;

        // small delay, give time for cancellation
        for (int i = 0; i < 10; ++i) {
            try {
                Thread.sleep(45L);
            } catch (InterruptedException e) {
                // ignore
            }

            if (task.isCancelled()) {
                this.solving = false;
                return null;
            }
        }

        if (task.isCancelled()) {
            this.solving = false;
            return null;
        }

        this.activeStrategy.copyStateFrom(this.board);

        if (task.isCancelled()) {
            this.solving = false;
            return null;
        }

        // An exception from choose ends the run only if the task was cancelled; otherwise the code
        // goes on with whatever getSelected returns.
        try {
            this.activeStrategy.choose();
        } catch (Exception e) {
            if (task.isCancelled()) {
                this.solving = false;
                return null;
            }
        }

        if (task.isCancelled()) {
            this.solving = false;
            return null;
        }

        solution = this.activeStrategy.getSelected();

        this.board.tryOccupy(solution);

        // complete becomes true whenever the board status is anything other than 2.
        this.complete = this.board.getStatus() != 2;

        this.solutions = solution;

        this.history.record(this.board, solution);

        this.solving = false;

        return solution;
    }

    /**
     * Builds the choosers only when the constructor did not; strategiesEnabled is left unchanged,
     * so every later call builds a new set.
     */
    public void applyStrategy() {
        if (!this.strategiesEnabled) {
            int strategyIndex = this.pickStrategy(this.state, this.settings);

            int turn = this.config.getTurn();

            this.strategies[0] = new LargestGroupChooser(this.board, turn);
            this.strategies[1] = new AverageSizeChooser(this.board, turn);
            this.strategies[2] = new NearShortestWideChooser(this.board, turn);
            this.strategies[3] = new MediumGroupChooser(this.board, turn);
            this.strategies[4] = new SmallGroupChooser(this.board, turn);

            this.activeStrategy = this.strategies[strategyIndex];
            this.hintStrategy = new NearShortestChooser(this.board, turn);
        }
    }

    public boolean isSolution(List sequence) {
        return this.board.isValidMove(sequence);
    }

    public void applyMove(List move) {
        this.board.occupy(move);

        this.complete = this.board.getStatus() != 2;

        this.history.record(this.board, move);
    }

    /**
     * Clears the board and history, copies the reset board's cells and turn into config, then
     * flips config's active flag and returns the new value, so successive restarts alternate
     * between true and false.
     */
    public boolean restart() {
        this.board.reset();

        if (this.history != null) {
            this.history.clear();
        } else {
            this.history = new MoveHistory();
        }

        this.complete = false;
        this.restarted = false;
        this.solutions = new ArrayList(5);
        this.config.setCells(this.board.getCells());
        this.config.setTurn(this.board.getTurn());

        boolean active = this.config.isActive();

        this.config.setActive(!active);

        return !active;
    }

    public BoardState getBoard() {
        return this.board;
    }

    public Difficulty getStrategy() {
        return this.activeStrategy.getDifficulty();
    }

    public String getStrategyName() {
        // Falls back to the label of the picked level when no chooser was built, so a name is
        // available even with strategies disabled.
        return this.activeStrategy != null
                ? this.activeStrategy.getDifficulty().getLabel()
                : Difficulty.labelAt(this.pickStrategy(this.state, this.settings));
    }

    public int getStrategyOrdinal() {
        return this.activeStrategy.getDifficulty().ordinal();
    }

    public GameSettings getSettings() {
        return this.settings;
    }

    public CellBoard getConfig() {
        return this.config;
    }

    /**
     * These four move through the history. Each returns an empty 25-bit set when the step
     * is unavailable.
     */
    public BitSet undoFirstOfTwo() {
        // Checks that two undo steps exist but performs only one.
        return this.history.canUndoTwice() ? this.history.undo() : new BitSet(25);
    }

    public BitSet undoOnce() {
        return this.history.canUndo() ? this.history.undo() : new BitSet(25);
    }

    public BitSet redoFirstOfTwo() {
        return this.history.canRedoTwice() ? this.history.redo() : new BitSet(25);
    }

    public BitSet redoOnce() {
        return this.history.canRedo() ? this.history.redo() : new BitSet(25);
    }

    /**
     * Never returns null: an empty hint search yields an empty list, and exceptions from choose
     * are dropped.
     */
    public List computeHints() {
        this.computingHints = true;

        this.hintStrategy.copyStateFrom(this.board);

        try {
            this.hintStrategy.choose();
        } catch (Exception e) {
            // ignore
        }

        List selection = this.hintStrategy.getSelected();

        if (selection == null) {
            selection = new ArrayList(0);
        }

        this.computingHints = false;
        return selection;
    }

    public int[] getValues() {
        return board.getCells();
    }

    public int getStatus() {
        return this.board.getStatus();
    }

    public int getBoardSize() {
        return this.board.getSize();
    }

    /**
     * Each chooser is released before its slot is cleared, and config and state drop their cell
     * arrays. Most other methods dereference these fields, so they cannot be called afterwards.
     */
    public void release() {
        this.board = null;

        for (int i = this.strategies.length - 1; i >= 0; --i) {
            if (this.strategies[i] != null) {
                this.strategies[i].release();
                this.strategies[i] = null;
            }
        }

        if (this.hintStrategy != null) {
            this.hintStrategy.release();
            this.hintStrategy = null;
        }

        this.activeStrategy = null;
        this.strategies = null;
        this.settings = null;

        this.config.clearCells();
        this.config = null;

        this.state.clearCells();
        this.state = null;

        AppUtils.forceGc(1);
    }

}
