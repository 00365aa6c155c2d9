/*
 * Picks the longest line that the engine rejects once trial-occupied, breaking ties at random. It
 * does this only while more cells are free than 2 on a size-4 board or 3 on a size-5 board. Below
 * that threshold, or when no line is rejected, a line drawn from all lines is taken.
 */
package com.dortara.choice;

import com.dortara.board.state.BoardState;
import com.dortara.tactix.filter.Difficulty;

import java.util.ArrayList;
import java.util.List;

public class LargestGroupChooser extends GroupChooser {
    public LargestGroupChooser(BoardState state, int random) {
        super(random, state, Difficulty.EASIEST);
    }

    @Override
    public void choose() {
        List<Integer> chosen = null;
        int available = board.countAvailable();
        List<List<Integer>> lines = board.getLines();

        if(available > new int[] {2, 3}[board.getSize()-4]) {
            List<Integer> bestChoice = null;
            int mostFilled = 0;


            // The first pass finds the largest size among rejected lines. The second pass repeats
            // the same trials to collect every rejected line of that size.
            for(List<Integer> line : lines) {
                board.occupy(line);
                if(engine.rejects(board)) {
                    int filledCells = line.size();
                    if(filledCells > mostFilled)
                    {
                        bestChoice = line;
                        mostFilled = filledCells;
                    }
                }
                board.vacate(line);
            }

            List<List<Integer>> bestChoices = new ArrayList<>();
            for(List<Integer> line : lines) {
                board.occupy(line);
                if(engine.rejects(board)) {
                    if(line.size() == mostFilled) bestChoices.add(line);
                }
                board.vacate(line);
            }

            // With no rejected line, mostFilled stays 0 and nothing is collected, so chosen stays
            // null and the fallback below applies.
            if(bestChoices.size() >= 1) bestChoice = bestChoices.get(random.nextIndex(bestChoices.size()));
            chosen = bestChoice;
        }
        selected = chosen != null ? chosen : lines.get(random.nextIndex(lines.size()));
    }
}
