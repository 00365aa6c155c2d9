/*
 * Holds game options, each with a default set at its field, and turns them into a 20-byte record
 * with toBytes and back with fromBytes. fromBytes builds a fresh object rather than filling this
 * one. It also accepts shorter records written before the later fields existed, telling them apart
 * only by length. equals and hashCode compare all eleven fields, so settings that round-trip
 * through a 20-byte record compare equal.
 */
package com.dortara.game;

import com.dortara.storage.BitPacker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class GameSettings extends ErrorLog implements BinaryData {
    private int themeIndex = 0;
    private boolean undoRedo = true;
    private boolean rated = true;
    private boolean hints = false;
    private boolean autoPlay = true;
    private boolean soundOn = false;
    private int level = 0;
    private boolean animate = true;
    /**
     * This default of 4 survives any record shorter than 17 bytes, since only the longer layouts
     * carry boardSize.
     */
    private int boardSize = 4;
    private boolean confirmMoves = true;
    private boolean twoPlayer = false;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        GameSettings that = (GameSettings) o;

        // This lists all eleven fields; a new field must be added here and in hashCode so that
        // equal objects keep hashing alike.
        return boardSize == that.boardSize && autoPlay == that.autoPlay && level == that.level
                && hints == that.hints && rated == that.rated && animate == that.animate
                && soundOn == that.soundOn && themeIndex == that.themeIndex
                && confirmMoves == that.confirmMoves && undoRedo == that.undoRedo && twoPlayer == that.twoPlayer;
    }

    public GameSettings() {
    }

    public void setHints(boolean hints) {
        this.hints = hints;
    }

    public int getThemeIndex() {
        return themeIndex;
    }

    public void setBoardSize(int boardSize) {
        this.boardSize = boardSize;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public boolean isConfirmMoves() {
        return confirmMoves;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    /**
     * This is just the inverse of soundOn; there is no separate muted field.
     */
    public boolean isMuted() {
        return !soundOn;
    }

    public int getBoardSize() {
        return boardSize;
    }

    public int getLevel() {
        return level;
    }

    public boolean isHints() {
        return hints;
    }

    public void setConfirmMoves(boolean confirmMoves) {
        this.confirmMoves = confirmMoves;
    }

    public boolean isUndoRedo() {
        return undoRedo;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public boolean isRated() {
        return rated;
    }

    public void setThemeIndex(int themeIndex) {
        this.themeIndex = themeIndex;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setUndoRedo(boolean undoRedo) {
        this.undoRedo = undoRedo;
    }

    public boolean isTwoPlayer() {
        return twoPlayer;
    }

    public void setTwoPlayer(boolean twoPlayer) {
        this.twoPlayer = twoPlayer;
    }

    @Override
    public int hashCode() {
        // A standard 31-multiplier mix over the same eleven fields as equals, with booleans
        // counted as 1 or 0.
        int result = soundOn ? 1 : 0;
        result = 31 * result + themeIndex;
        result = 31 * result + (rated ? 1 : 0);
        result = 31 * result + level;
        result = 31 * result + (hints ? 1 : 0);
        result = 31 * result + (autoPlay ? 1 : 0);
        result = 31 * result + (animate ? 1 : 0);
        result = 31 * result + boardSize;
        result = 31 * result + (confirmMoves ? 1 : 0);
        result = 31 * result + (undoRedo ? 1 : 0);
        result = 31 * result + (twoPlayer ? 1 : 0);
        return result;
    }

    /**
     * Layout: soundOn, rated, hints and autoPlay at bytes 0-3, themeIndex at 4-7, level at 8-11,
     * animate at 12, boardSize at 13-16, then confirmMoves, undoRedo and twoPlayer at 17-19. New fields
     * must be appended at the end, because fromBytes tells record versions apart only by length.
     */
    @Override
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream out = null;
        try {

            // This is exactly the record size: 8 one-byte flags plus three 4-byte ints.
            out = new ByteArrayOutputStream(20);
            // One buffer is reused for every flag byte; each write copies it into the stream
            // before the next flag overwrites it.
            byte[] temp = new byte[1];
            temp[0] = (byte) (soundOn ? 1 : 0);
            out.write(temp);
            temp[0] = (byte) (rated ? 1 : 0);
            out.write(temp);
            temp[0] = (byte) (hints ? 1 : 0);
            out.write(temp);
            temp[0] = (byte) (autoPlay ? 1 : 0);
            out.write(temp);
            out.write(BitPacker.intToBytes(themeIndex));
            out.write(BitPacker.intToBytes(level));
            temp[0] = (byte) (animate ? 1 : 0);
            out.write(temp);
            out.write(BitPacker.intToBytes(boardSize));
            temp[0] = (byte) (confirmMoves ? 1 : 0);
            out.write(temp);
            temp[0] = (byte) (undoRedo ? 1 : 0);
            out.write(temp);
            temp[0] = (byte) (twoPlayer ? 1 : 0);
            out.write(temp);
            return out.toByteArray();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns a new GameSettings and leaves this one untouched, so it can be called on any
     * instance. Bytes 0-11 are read for every record, so data shorter than 12 bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public BinaryData fromBytes(byte[] data) {
        GameSettings gameSettings = new GameSettings();
        // Only a byte equal to 1 counts as true; any other value reads as false.
        gameSettings.soundOn = (data[0] == 1);
        gameSettings.rated = (data[1] == 1);
        gameSettings.hints = (data[2] == 1);
        gameSettings.autoPlay = (data[3] == 1);
        // This buffer is reused for each 4-byte int; every arraycopy overwrites all four bytes, so
        // nothing carries over.
        byte[] temp = new byte[4];
        System.arraycopy(data, 4, temp, 0, 4);
        gameSettings.themeIndex = BitPacker.bytesToInt(temp);
        System.arraycopy(data, 8, temp, 0, 4);
        gameSettings.level = BitPacker.bytesToInt(temp);
        // older, shorter records leave the remaining fields at their defaults
        if (data.length == 13)
            gameSettings.animate = (data[12] == 1);
        else if (data.length == 17) {
            // A 17-byte record ends after boardSize, so confirmMoves and undoRedo stay true by
            // default.
            gameSettings.animate = (data[12] == 1);
            System.arraycopy(data, 13, temp, 0, 4);
            gameSettings.boardSize = BitPacker.bytesToInt(temp);
        } else if (data.length == 19) {
            // A 19-byte record has no twoPlayer byte, so that flag keeps its default of false
            // while animate, boardSize, confirmMoves and undoRedo are read.
            gameSettings.animate = (data[12] == 1);
            System.arraycopy(data, 13, temp, 0, 4);
            gameSettings.boardSize = BitPacker.bytesToInt(temp);
            gameSettings.confirmMoves = (data[17] == 1);
            gameSettings.undoRedo = (data[18] == 1);
        } else if (data.length == 20) {
            // This is the full 20-byte record written by toBytes. Any other length of 12 or more
            // that matches none of these branches keeps every field after level at its default.
            gameSettings.animate = (data[12] == 1);
            System.arraycopy(data, 13, temp, 0, 4);
            gameSettings.boardSize = BitPacker.bytesToInt(temp);
            gameSettings.confirmMoves = (data[17] == 1);
            gameSettings.undoRedo = (data[18] == 1);
            gameSettings.twoPlayer = (data[19] == 1);
        }
        return gameSettings;
    }
}
