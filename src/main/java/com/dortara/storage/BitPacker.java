/*
 * Static helpers that convert numbers to and from big-endian byte arrays through ByteBuffer, turn
 * bit masks into BitSets and back, and rotate 5x5 cell sets.
 */
package com.dortara.storage;

import java.nio.ByteBuffer;
import java.util.BitSet;

/**
 * Big-endian conversions between numbers and bytes, and the bit-set codes of board cells.
 */
public final class BitPacker {

    private BitPacker() {
    }

    public static byte[] intToBytes(int value) {
        // The high byte comes first, so 258 gives {0, 0, 1, 2}.
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public static int bytesToInt(byte[] bytes) {
        // Reads only the first four bytes; any later bytes are ignored, and an array shorter than
        // four throws BufferUnderflowException.
        return ByteBuffer.wrap(bytes).getInt();
    }

    public static int bytesToIntManual(byte[] bytes) {
        return bytesToInt(bytes);
    }

    public static byte[] floatToBytes(float value) {
        // Stores the float's raw IEEE 754 bits, so bytesToFloat gives back the same value.
        return intToBytes(Float.floatToIntBits(value));
    }

    public static float bytesToFloat(byte[] bytes) {
        return Float.intBitsToFloat(bytesToInt(bytes));
    }

    public static byte[] longToBytes(long value) {
        return ByteBuffer.allocate(8).putLong(value).array();
    }

    public static long bytesToLong(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getLong();
    }

    public static short bytesToShort(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getShort();
    }

    /**
     * Bit i is set when bit i of the short is 1 (cell i of a 4x4 board is available).
     */
    public static BitSet shortToBitSet(short value) {
        BitSet set = new BitSet(16);
        for (int i = 0; i < 16; i++) {
            // Only bits 0 to 15 are tested, so sign extension of a negative short does no harm;
            // for example, 5 gives bits 0 and 2.
            if (((value >> i) & 1) == 1) {
                set.set(i);
            }
        }
        return set;
    }

    public static int bitSetToInt(BitSet set) {
        int value = 0;
        for (int i = set.nextSetBit(0); i >= 0; i = set.nextSetBit(i + 1)) {
            // Java masks int shift counts to five bits, so bits 32 and above fold onto lower ones;
            // for example, {0, 2} gives 5.
            value |= 1 << i;
        }
        return value;
    }

    /**
     * Turns a 5x5 board a quarter turn: cell (r, c) goes to (c, 4 - r). Returns a new set.
     */
    public static BitSet permuteBits(BitSet cells) {
        BitSet turned = new BitSet(25);
        for (int i = cells.nextSetBit(0); i >= 0; i = cells.nextSetBit(i + 1)) {
            // Index i is row i / 5 and column i % 5, so i = 1 (row 0, column 1) goes to 9 (row 1,
            // column 4); only bits 0 to 24 are valid, since 25 maps to -1 and set throws.
            turned.set((i % 5) * 5 + (4 - i / 5));
        }
        return turned;
    }

    public static BitSet permuteBitsTwice(BitSet cells) {
        // A half turn: (r, c) goes to (4 - r, 4 - c).
        return permuteBits(permuteBits(cells));
    }

    public static BitSet permuteBitsThrice(BitSet cells) {
        return permuteBits(permuteBitsTwice(cells));
    }
}
