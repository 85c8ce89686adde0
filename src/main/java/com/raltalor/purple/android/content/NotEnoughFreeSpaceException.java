/*
 * Checked exception that records a needed and a free amount of space as longs and prints both in
 * toString. It passes no message to Exception, so getMessage returns null.
 */
package com.raltalor.purple.android.content;

import java.util.Arrays;
import java.util.Locale;

public final class NotEnoughFreeSpaceException extends Exception {

    private final long neededSpace;
    private final long freeSpace;

    public final long getNeededSpace() {
        return this.neededSpace;
    }

    public final long getFreeSpace() {
        return this.freeSpace;
    }

    public NotEnoughFreeSpaceException(long neededSpace, long freeSpace) {
        this.neededSpace = neededSpace;
        this.freeSpace = freeSpace;
    }

    @Override
    public String toString() {
        // ENGLISH keeps %d output in ASCII digits on any device locale. Needed 500 and free 200
        // give NotEnoughFreeSpaceException{mNeededSpace=500, mFreeSpace=200}.
        java.util.Locale locale = java.util.Locale.ENGLISH;
        Object[] args = new Object[] {Long.valueOf(this.neededSpace), Long.valueOf(this.freeSpace)};
        String result = String.format(locale, "NotEnoughFreeSpaceException{mNeededSpace=%d, mFreeSpace=%d}",
                Arrays.copyOf(args, args.length));
        return result;
    }
}
