/*
 * Base for the line choosers. The constructor copies the given board, picks a filter engine by the
 * board's concrete type and creates the random source. Subclasses implement choose(), which leaves
 * its pick in selected for getSelected() to read afterwards. As a Runnable, run() lets choose()
 * execute on another thread.
 */
package com.dortara.choice;

import com.dortara.board.state.BitSetBoardState;
import com.dortara.board.state.BoardFactory;
import com.dortara.board.state.BoardState;
import com.dortara.freetactix.TactixApplication;
import com.dortara.tactix.filter.Difficulty;
import com.dortara.tactix.filter.PuzzleFilter;
import com.dortara.tactix.filter.RandomIndex;

import java.util.List;

public abstract class GroupChooser implements Runnable{
    PuzzleFilter engine;
    RandomIndex random;
    BoardState board;
    private int depth;
    private Difficulty difficulty = Difficulty.EASIEST;
    List<Integer> selected;

    GroupChooser(int random, BoardState board, Difficulty difficulty) {
        this.depth = random;
        // Subclasses occupy and vacate lines while searching, so working on a copy keeps the
        // caller's board unchanged.
        this.board = BoardFactory.copy(board);
        this.difficulty = difficulty;

        // The passed-in board, not the copy, decides between the two engines.
        if(board instanceof BitSetBoardState)
        {
            engine = TactixApplication.getZipCodeFilter(null);
        }else{
            engine = TactixApplication.getSetFilter(null);
        }

        this.random = new RandomIndex();
    }

    public abstract void choose();

    public void copyStateFrom(BoardState board) {
        // Reuses the existing copy by overwriting its cells and turn, with no new board made.
        this.board.setState(board.getCells(), board.getTurn());
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }
    public List<Integer> getSelected() {
        return selected;
    }

    public void release() {
        engine = null;
        board = null;
        difficulty = null;
        if(selected != null) {
            // Clears the list object itself, which is one of the lists choose() took from the
            // board, so a caller still holding it from getSelected() sees it emptied.
            selected.clear();
            selected = null;
        }
        random = null;
    }

    @Override
    public void run()
    {
        try
        {
            choose();
        }catch(Exception ex)
        {
            // A failing choose() is only printed; selected keeps its earlier value, which is null
            // on a first run.
            ex.printStackTrace();
        }
    }
}
