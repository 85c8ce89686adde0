/*
 * Callers create it with the expected total, then call update after each read. Percentage, rate
 * and remaining time are all derived from the byte count and the time of the last update, not from
 * the current clock.
 */
package com.raltalor.purple.android.content.manager;

/**
 * Counts the bytes of a transfer of known size and derives percentage, rate and time left.
 */
public final class Tachometer {
    private final long totalBytes;
    private final long startTime = System.currentTimeMillis();
    private long timestamp = startTime;
    private long bytes;

    public Tachometer(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void update(int read) {
        bytes += read;
        timestamp = System.currentTimeMillis();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getPercentage() {
        // Uses integer math: 250 of 1000 bytes gives 25. A total of zero or less yields 0, and a
        // count past the total is capped at 100.
        return totalBytes > 0 ? (int) Math.min(100, bytes * 100 / totalBytes) : 0;
    }

    public long getBytesPerSecond() {
        long elapsed = timestamp - startTime;
        // Elapsed time runs from construction to the last update, so 5000 bytes with the last
        // update 2000 ms in gives 2500 bytes/s. Before any time has passed this returns 0 rather
        // than dividing by zero.
        return elapsed > 0 ? bytes * 1000 / elapsed : 0;
    }

    public long getRemainingSeconds() {
        long rate = getBytesPerSecond();
        // Truncates toward zero: 4000 bytes left at 2500 bytes/s gives 1. The result is 0 when the
        // rate is 0 or the count has reached the total.
        return rate > 0 && totalBytes > bytes ? (totalBytes - bytes) / rate : 0;
    }
}
