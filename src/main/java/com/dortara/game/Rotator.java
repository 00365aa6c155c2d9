/*
 * Turns an angle by increments from angleTable on each advance call, according to the public mode
 * field. Mode 1 walks up the table and then switches to 2, which adds the last entry every call;
 * mode 3 walks back down and sets mode 0 at index 0. Sums wrap modulo 360.
 */
package com.dortara.game;

public class Rotator {
    private static final int[] angleTable = {0, 0, 1, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4,
            4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 7, 7, 7, 7, 7, 8, 8, 8, 8, 8, 9,
            9, 9, 9, 9, 9, 10, 10};
    public int angle = 0;
    public int index = 0;
    public int mode = 0;

    public void reset() {
        angle = index = mode = 0;
    }

    public void advance() {
        final int lastAngle = angleTable.length - 1;
        switch (mode) {
            case 0:
                //do nothing
                break;
            case 1: //accelerate
                if (index + 1 < angleTable.length) {
                    angle = (angle + angleTable[index]) % 360;
                    ++index;
                } else {
                    angle = (angle + angleTable[lastAngle]) % 360;

                    // index stays on the last entry, so mode 3 later decelerates from the full
                    // increment.
                    mode = 2;
                }
                break;
            case 2://const speed
                angle = (angle + angleTable[lastAngle]) % 360;
                break;
            case 3://decelerate
                if (index - 1 >= 0) {
                    angle = (angle + angleTable[index]) % 360;
                    --index;
                } else {
                    mode = 0;
                    index = 0;
                }
                break;
        }
    }
}
