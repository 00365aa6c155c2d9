/*
 * Decides whether an action may proceed by checking elapsed days, a count and a flag against the
 * three configured minimums, measured against the current clock.
 */
package com.dortara.game;

import com.dortara.ui.AppUtils;

import java.util.Date;

public class ActionGate {

    public int minDuration;
    public int minCount;
    public int minGap;

    public ActionGate(int minDuration, int minCount, int minGap) {
        this.minDuration = minDuration;
        this.minCount = minCount;
        this.minGap = minGap;
    }

    private boolean isDurationMet(Date lastUpdate, Date currentDate) {
        long durationDays = AppUtils.daysBetween(lastUpdate, currentDate);

        return durationDays >= minDuration;
    }

    private boolean isGapMet(Date lastGap, Date currentDate) {
        if (lastGap == null) {
            return true;
        }

        long gapDays = AppUtils.daysBetween(lastGap, currentDate);

        return gapDays >= minGap;
    }

    /**
     * Allowed only when flag is false, time1 lies at least minDuration days back, count reaches
     * minCount, and time2 is null or at least minGap days back; a true flag returns before any
     * date is read.
     */
    public boolean isAllowed(Date time1, Date time2, int count, boolean flag) {
        Date currentDate = new Date();

        return !flag &&
                isDurationMet(time1, currentDate) &&
                count >= minCount &&
                isGapMet(time2, currentDate);
    }
}
