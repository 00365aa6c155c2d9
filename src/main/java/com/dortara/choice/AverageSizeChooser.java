/*
 * Picks one line of cells for a move at the EASY level by trial-occupying every line on a private
 * board copy, asking the filter engine about the result, then undoing it. While more cells are
 * free than a size-based threshold, it mostly takes the rejected line whose length is closest to
 * 1.25 times the mean length of all rejected lines. Otherwise it draws at random among accepted
 * lines. When nothing qualifies, a line drawn from all lines is stored in selected instead.
 */
package com.dortara.choice;

import com.dortara.board.state.BoardState;
import com.dortara.tactix.filter.Difficulty;

import java.util.ArrayList;
import java.util.List;

public class AverageSizeChooser extends GroupChooser {
    public AverageSizeChooser(BoardState state, int random) {
        super(random, state, Difficulty.EASY);
    }

    @Override
    public void choose() {
        List<Integer> chosen = null;
        int available = board.countAvailable();
        // Lookups like this only cover board sizes 4 and 5: a size of 4 gives 3 and a size of 5
        // gives 4, while any other size throws ArrayIndexOutOfBoundsException.
        int hitSize = new int[] {3, 4}[board.getSize()-4];
        List<List<Integer>> lines = board.getLines();

        if(available > hitSize) {
            // Taken for nextIndex(10) results 0 through 8.
            if(random.nextIndex(10) < 9) {
                List<Integer> bestChoice = null;
                float avg = 0;
                int count = 0;

                List<List<Integer>> recommended = new ArrayList<>();
                for(List<Integer> line : lines) {
                    // Each occupy is undone by the matching vacate before the next line is tried,
                    // so the board is back in its starting state after the loop.
                    board.occupy(line);
                    if (engine.rejects(board)) {
                        avg += line.size();
                        count++;
                        recommended.add(line);
                    }
                    board.vacate(line);
                }

                if(count != 0) {
                    // For example, rejected lines of sizes 2, 3 and 3 sum to 8. Times 1.25 that is
                    // 10, and divided by 3 it is about 3.33, so the target sits above the plain
                    // mean.
                    avg *= 1.25F;
                    avg /= count;
                    float difference = 5;

                    // The starting difference of 5 is a ceiling: only a line closer than 5 to the
                    // target lowers it.
                    for(List<Integer> line : recommended) {
                        float tryDiffVal = Math.abs(avg - line.size());
                        if(tryDiffVal < difference) difference = tryDiffVal;
                    }

                    List<List<Integer>> bestMatches = new ArrayList<>();
                    for(List<Integer> line : recommended) {
                        float diff = Math.abs(avg - line.size());
                        // Exact float equality works because each diff comes from the same
                        // expression as in the minimum pass. Ties, such as the two size-3 lines at
                        // about 0.33, are all kept for the random draw.
                        if(diff == difference) {
                            bestMatches.add(line);
                        }
                    }

                    bestChoice = bestMatches.get(random.nextIndex(bestMatches.size()));
                }
                chosen = bestChoice;
            }else{
                List<List<Integer>> allPossible = new ArrayList<>();

                for(List<Integer> line : lines) {
                    board.occupy(line);
                    if(engine.accepts(board))
                    {
                        allPossible.add(line);
                    }
                    board.vacate(line);
                }

                if(allPossible.size() >= 1){
                    chosen = allPossible.get(random.nextIndex(allPossible.size()));
                }
            }
        }else{
            List<List<Integer>> allPossible = new ArrayList<>();

            for(List<Integer> line : lines) {
                board.occupy(line);
                if(engine.accepts(board))
                {
                    allPossible.add(line);
                }
                board.vacate(line);
            }

            if(allPossible.size() > 0){
                chosen = allPossible.get(random.nextIndex(allPossible.size()));
            }
        }

        selected = chosen != null ? chosen : lines.get(random.nextIndex(lines.size()));
    }
}
