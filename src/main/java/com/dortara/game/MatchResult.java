/*
 * Records one finished game: the level, the outcome, a rating, its change and a timestamp. toBytes
 * and fromBytes convert it to and from the fixed record described below, with fromBytes building a
 * new object through the package-private setters. toString renders a one-line summary.
 */
package com.dortara.game;

import com.dortara.ui.AppUtils;
import com.dortara.tactix.filter.Difficulty;
import com.dortara.storage.BitPacker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Serialized as a fixed 21-byte record: level at 0-3, won at 4, rating at 5-8,
 * ratingDelta at 9-12 and timestamp at 13-20.
 */
public class MatchResult implements BinaryData {
    private int level;
    private boolean won;
    private float rating;
    private float ratingDelta;
    private long timestamp;

    public MatchResult() {

    }

    public MatchResult(int level, boolean won, float rating, float ratingDelta, long timestamp) {
        this.level = level;
        this.won = won;
        this.rating = rating;
        this.ratingDelta = ratingDelta;
        this.timestamp = timestamp;
    }

    /**
     * These setters are package-private, so outside this package a result can only be built by the
     * full constructor or by fromBytes.
     */
    void setRating(float rating) {
        this.rating = rating;
    }

    void setLevel(int level) {
        this.level = level;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    void setWon(boolean won) {
        this.won = won;
    }

    void setRatingDelta(float ratingDelta) {
        this.ratingDelta = ratingDelta;
    }

    public int getLevel() {
        return level;
    }

    public boolean isWon() {
        return won;
    }

    public float getRating() {
        return rating;
    }

    public float getRatingDelta() {
        return ratingDelta;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        MatchResult that = (MatchResult) o;

        // Float.compare keeps equals consistent with hashCode: NaN equals NaN, and 0.0f differs
        // from -0.0f.
        return level == that.level && won == that.won
                && Float.compare(that.rating, rating) == 0
                && Float.compare(that.ratingDelta, ratingDelta) == 0 && timestamp == that.timestamp;

    }

    @Override
    public int hashCode() {
        int result = level;
        result = 31 * result + (won ? 1 : 0);
        // 0.0f and -0.0f both hash to 0; equals tells them apart, which the hashCode contract
        // permits.
        result = 31 * result + (rating != +0.0f ? Float.floatToIntBits(rating) : 0);
        result = 31 * result + (ratingDelta != +0.0f ? Float.floatToIntBits(ratingDelta) : 0);
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(1500);
        // This gives the formatted date, then "win vs " and the label Difficulty.labelAt returns
        // for level, then the rating and the delta in parentheses, such as 1512.0 (12.0).
        sb.append(AppUtils.formatDate(timestamp)).append(' ');
        sb.append(won ? "win" : "loss").append(" vs ").append(Difficulty.labelAt(level));
        sb.append(' ').append(rating);
        sb.append(" (").append(ratingDelta).append(")");
        return sb.toString();
    }

    @Override
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream(21);
            out.write(BitPacker.intToBytes(level));
            // write(int) stores only the low byte, so won takes exactly one byte at offset 4.
            out.write(won ? 1 : 0);
            out.write(BitPacker.floatToBytes(rating));
            out.write(BitPacker.floatToBytes(ratingDelta));
            out.write(BitPacker.longToBytes(timestamp));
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
     * Reads fixed offsets of the record, so data shorter than 21 bytes throws
     * ArrayIndexOutOfBoundsException; extra bytes are ignored.
     */
    public BinaryData fromBytes(byte[] data) {
        MatchResult result = new MatchResult();
        byte[] temp = new byte[4];
        System.arraycopy(data, 0, temp, 0, 4);
        result.setLevel(BitPacker.bytesToInt(temp));
        // Only a byte of 1 reads as won.
        result.setWon(data[4] == 1);
        System.arraycopy(data, 5, temp, 0, 4);
        result.setRating(BitPacker.bytesToFloat(temp));
        System.arraycopy(data, 9, temp, 0, 4);
        result.setRatingDelta(BitPacker.bytesToFloat(temp));
        result.setRatingDelta(BitPacker.bytesToFloat(temp));
        // A fresh 8-byte buffer is needed because the timestamp is a long.
        temp = new byte[8];
        System.arraycopy(data, 13, temp, 0, 8);
        result.setTimestamp(BitPacker.bytesToLong(temp));
        return result;
    }


}
