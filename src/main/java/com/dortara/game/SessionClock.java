/*
 * Tracks a session's start and end as epoch milliseconds, plus a counter and a paused flag, and
 * converts them to and from a 21-byte record: startTime at 0-7, endTime at 8-15, count at 16-19
 * and paused at 20. A stored 0 means unset, so the Date getters return null for it. Each getter
 * call returns a new Date built from the long.
 */
package com.dortara.game;

import com.dortara.storage.BitPacker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

public class SessionClock extends ErrorLog implements BinaryData {
    private long startTime = 0;
    private long endTime = 0;
    private int count = 0;
    private boolean paused = false;

    /**
     * Takes the Date's millisecond value; a null Date throws NullPointerException, and a Date at
     * the epoch itself reads back as unset.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime.getTime();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime.getTime();
    }

    public void increment() {
        ++count;
    }

    public Date getStartTime() {
        return startTime == 0 ? null : new Date(startTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SessionClock that = (SessionClock) o;

        return startTime == that.startTime && endTime == that.endTime && count == that.count
                && paused == that.paused;

    }

    public int getCount() {
        return count;
    }

    @Override
    public int hashCode() {
        int result = (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + count;
        result = 31 * result + (paused ? 1 : 0);
        return result;
    }

    @Override
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream out = null;
        try {
            // This is exactly the record size: two 8-byte longs, one 4-byte int and one flag byte.
            out = new ByteArrayOutputStream(21);
            out.write(BitPacker.longToBytes(startTime));
            out.write(BitPacker.longToBytes(endTime));
            out.write(BitPacker.intToBytes(count));
            out.write(new byte[] {(byte) (paused ? 1 : 0)});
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
     * Builds a new SessionClock from fixed offsets. Fewer than 21 bytes throws
     * ArrayIndexOutOfBoundsException, and only a final byte of 1 reads as paused.
     */
    public BinaryData fromBytes(byte[] bytes) {
        SessionClock ticker = new SessionClock();
        byte[] temp = new byte[8];
        System.arraycopy(bytes, 0, temp, 0, 8);
        ticker.startTime = BitPacker.bytesToLong(temp);
        System.arraycopy(bytes, 8, temp, 0, 8);
        ticker.endTime = BitPacker.bytesToLong(temp);
        // A fresh 4-byte buffer holds count, which follows the two longs.
        temp = new byte[4];
        System.arraycopy(bytes, 16, temp, 0, 4);
        ticker.count = BitPacker.bytesToInt(temp);
        ticker.paused = ((int) bytes[20] == 1);
        return ticker;
    }

    public Date getEndTime() {
        return endTime == 0 ? null : new Date(endTime);
    }

    public boolean isPaused() {
        return paused;
    }
}
