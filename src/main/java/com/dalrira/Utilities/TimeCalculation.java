/*
 * Decides whether more than 600 seconds lie between the static timeStart and timeEnd, which
 * callers must set first.
 */
package com.dalrira.Utilities;

import java.util.Date;

public class TimeCalculation {

    public static long diffMinuts, diffSeconds;
    public static Date timeStart;
    public static Date timeEnd;

    public static boolean isSessionExpired(){
        // Strictly greater than 600: 600 seconds gives false and 601 gives true; diffSeconds and
        // diffMinuts are overwritten on each call.
        return getElapsedSeconds(timeStart,timeEnd) > 600L;
    }
    private static long getElapsedSeconds(Date startTime, Date endTime) {
        long diff = endTime.getTime() - startTime.getTime();
        diffSeconds = diff / 1000;
        diffMinuts = diffSeconds / 60;
        return diffSeconds;
    }
}
