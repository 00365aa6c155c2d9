/*
 * A fixed-size list of ints where -1 marks an empty slot, filled from the front so the first -1
 * ends the content.
 */
package com.dortara.game;

import java.util.Arrays;
import java.util.List;

public class IntSlots {
    private int[] slots;

    public IntSlots(int size) {
        slots = new int[size];
        Arrays.fill(slots, -1);
    }

    public void setAll(List<Integer> values) {
        Arrays.fill(slots, -1);
        int i = -1;
        for (int value : values) {
            // More values than slots throws ArrayIndexOutOfBoundsException; fewer values leave the
            // tail at -1.
            slots[++i] = value;
        }
    }

    public boolean isEmpty() {
        return slots[0] == -1;
    }

    public boolean contains(int value) {
        boolean result = false;
        for (int i = 0; i < slots.length; ++i) {
            // This stops at the first -1, so contains(-1) is always false.
            if (slots[i] == -1) {
                break;
            }
            if (slots[i] == value) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void clear() {
        Arrays.fill(slots, -1);
    }

    public void release() {
        slots = null;
    }

    public int[] getSlots() {
        return slots;
    }

}
