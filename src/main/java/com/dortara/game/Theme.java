/*
 * Two theme constants, each carrying three int values that the getters read back.
 */
package com.dortara.game;

public enum Theme {
    THEME_1(2130837592, 2130837953, 2130837594),
    THEME_2(2130837593, 2130837954, 2130837594);


    private final int backgroundRes;
    private final int boardRes;
    private final int frameRes;

    Theme(int res, int boardRes, int frameRes) {
        this.backgroundRes = res;
        this.boardRes = boardRes;
        this.frameRes = frameRes;
    }

    /**
     * Uses declaration order, so only 0 and 1 are valid and other indexes throw
     * ArrayIndexOutOfBoundsException. Reordering the constants changes which theme an index
     * selects.
     */
    public static Theme fromIndex(int index) {
        return Theme.values()[index];
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getBoardRes() {
        return boardRes;
    }

    public int getFrameRes() {
        return frameRes;
    }
}
