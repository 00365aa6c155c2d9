/*
 * Picks a line for the LIGHT level. While more cells are free than 4 on a size-4 board or 6 on a
 * size-5 board, nine of ten draws take a random line that the engine rejects after trial
 * occupation. If that random pick would leave the free count at or under the threshold, the draw
 * switches to the shortest rejected line. The remaining draws, and every call at or under the
 * threshold, take a random accepted line. A line drawn from all lines is the final fallback.
 */
package com.dortara.choice;

import com.dortara.board.state.BoardState;
import com.dortara.tactix.filter.Difficulty;

import java.util.ArrayList;
import java.util.List;

public class NearShortestChooser extends GroupChooser {
    public NearShortestChooser(BoardState state, int random) {
        super(random, state, Difficulty.LIGHT);
    }

    @Override
    public void choose() {
        List<Integer> chosen = null;
        int available = board.countAvailable();
        List<List<Integer>> lines = board.getLines();

        if(available > new int[] {4, 6}[board.getSize()-4]) {
            // Taken for nextIndex(10) results 0 through 8.
            if (random.nextIndex(10) < 9) {
                List<Integer> best = null;

                List<List<Integer>> recommended = new ArrayList<>();
                // Starting one above the board size means a rejected line at least that long never
                // lowers the minimum. If every rejected line is that long, no line matches later
                // and best ends up null.
                int minimumSize = board.getSize() + 1;
                for (List<Integer> line : lines) {
                    board.occupy(line);
                    if (engine.rejects(board)) {
                        recommended.add(line);
                        if (line.size() < minimumSize) {
                            minimumSize = line.size();
                        }
                    }
                    board.vacate(line);
                }

                if (recommended.size() > 0) {
                    best = recommended.get(random.nextIndex(recommended.size()));
                    // For example, on a size-4 board with 7 free cells and a random pick of size
                    // 3, 7 - 3 = 4 is not above 4. The first rejected line of minimum size, say
                    // size 1, is taken instead, leaving 6 free.
                    if (available - best.size() <= new int[]{4, 6}[board.getSize()-4]) {
                        best = null;
                        for (List<Integer> temp : recommended) {
                            if (temp.size() == minimumSize) {
                                best = temp;
                                break;
                            }
                        }
                    }
                }

                chosen = best;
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
