/*
 * Checks ActionGate.isAllowed against the thresholds given to the constructor. Each false case
 * misses exactly one threshold, by one day or one launch, and the last shows that a true final
 * flag shuts the gate even when everything else is met.
 */
package com.dortara.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/** The rate prompt's gate: 7 days since the first launch, 50 launches, 3 days since "later". */
public class ActionGateTest {
    private final ActionGate gate = new ActionGate(7, 50, 3);

    private static Date daysAgo(int days) {
        // 86400000 ms is one day of 24 hours; the long literal keeps the product from overflowing
        // int.
        return new Date(System.currentTimeMillis() - days * 86400000L);
    }

    @Test
    public void opensOnlyWhenEveryThresholdIsMet() {
        assertTrue(gate.isAllowed(daysAgo(7), null, 50, false));
        assertTrue(gate.isAllowed(daysAgo(30), daysAgo(3), 80, false));
        assertFalse(gate.isAllowed(daysAgo(6), null, 50, false));
        assertFalse(gate.isAllowed(daysAgo(7), null, 49, false));
        assertFalse(gate.isAllowed(daysAgo(30), daysAgo(2), 80, false));
        assertFalse(gate.isAllowed(daysAgo(30), null, 80, true));
    }
}
