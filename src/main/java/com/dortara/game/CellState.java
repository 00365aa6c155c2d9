/*
 * Lists five states a board cell can be in.
 */
package com.dortara.game;

public enum CellState {
    NORMAL, COMPUTER_SELECTION, HUMAN_SELECTION, HUMAN_REMOVED, HINT_SELECTION
}
