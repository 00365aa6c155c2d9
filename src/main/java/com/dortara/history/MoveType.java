/*
 * The way a move applies next; Move writes the ordinal into its bytes.
 */
package com.dortara.history;

public enum MoveType {
    UNDO,
    REDO
}
