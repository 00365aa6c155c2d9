/*
 * Picks a line for the HARD level. While more cells are free than 10 on a size-4 board or 12 on a
 * size-5 board, only two of ten draws look at lines the engine rejects after trial occupation,
 * preferring short ones. The remaining draws, and every call at or under the threshold, pick a
 * random accepted line. A line drawn from all lines is the last fallback.
 */
package com.dortara.choice;

import com.dortara.board.state.BoardState;
import com.dortara.tactix.filter.Difficulty;

import java.util.ArrayList;
import java.util.List;

public class SmallGroupChooser extends GroupChooser {
    public SmallGroupChooser(BoardState state, int random) {
        super(random, state, Difficulty.HARD);
    }

    @Override
    public void choose() {
        List<Integer> chosen = null;
        int available = board.countAvailable();
        List<List<Integer>> lines = board.getLines();

        if(available > new int[] {10, 12}[board.getSize()-4]) {
            // Taken only for nextIndex(10) results 0 and 1.
            if(random.nextIndex(10) < 2) {
                List<List<Integer>> recommended = new ArrayList<>();
                for(List<Integer> line : lines) {
                    board.occupy(line);
                    if(engine.rejects(board))
                    {
                        recommended.add(line);
                    }
                    board.vacate(line);
                }

                if(recommended.size() > 0) {
                    // The size limit is 3 on a size-4 board and 4 on a size-5 board.
                    int bestSize = new int[] {3,4}[board.getSize() - 4];

                    List<List<Integer>> realMatches = new ArrayList<>();
                    for(List<Integer> line : recommended) if(line.size() <= bestSize) realMatches.add(line);

                    // Lines at or under the limit are preferred. For example, rejected sizes 5, 4
                    // and 2 on a size-5 board keep the sizes 4 and 2. If every rejected line
                    // exceeds the limit, any rejected line may be drawn.
                    chosen = (realMatches.size() > 0) ? realMatches.get(random.nextIndex(realMatches.size())) : recommended.get(random.nextIndex(recommended.size()));
                }
            }else{
                List<List<Integer>> recommended = new ArrayList<>();
                for(List<Integer> line : lines) {
                    board.occupy(line);
                    if(engine.accepts(board))
                    {
                        recommended.add(line);
                    }
                    board.vacate(line);
                }

                if(recommended.size() > 0){
                    chosen = recommended.get(random.nextIndex(recommended.size()));
                }
            }
        }else{
            // Same accepted-line draw as the branch above, used once free cells drop to the
            // threshold or below.
            List<List<Integer>> recommended = new ArrayList<>();
            for(List<Integer> line : lines) {
                board.occupy(line);
                if(engine.accepts(board))
                {
                    recommended.add(line);
                }
                board.vacate(line);
            }

            if(recommended.size() > 0){
                chosen = recommended.get(random.nextIndex(recommended.size()));
            }
        }

        selected = chosen != null ? chosen : lines.get(random.nextIndex(lines.size()));
    }
}
