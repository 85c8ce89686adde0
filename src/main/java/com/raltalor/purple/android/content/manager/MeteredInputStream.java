/*
 * Buffered stream that meters each bulk read through a Tachometer and reports percentage, speed
 * and remaining seconds to a Listener. Reports come at most about once per second, plus at end of
 * stream. read(byte[]) reaches the metered method through read(b, 0, length), but the single-byte
 * read() and skip bypass the meter.
 */
package com.raltalor.purple.android.content.manager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MeteredInputStream extends BufferedInputStream {
    private final Tachometer tachometer;
    private final Listener listener;
    private long lastReportTime;

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        int bytesRead = super.read(b, off, len);
        this.calculateRate(bytesRead);
        return bytesRead;
    }

    // Reports progress at most once per second, and always at the end of the stream.
    private final void calculateRate(int read) {
        boolean endOfStream = read == -1;
        if (!endOfStream) {
            this.tachometer.update(read);
        }

        // With the last report at 10000 and a timestamp of 11001, the difference 1001 triggers a
        // report; at 11000 it does not. Every read that returns -1 also reports, so repeated
        // end-of-stream reads report repeatedly.
        if (this.tachometer.getTimestamp() - this.lastReportTime > 1000L || endOfStream) {
            this.lastReportTime = this.tachometer.getTimestamp();
            this.listener.onProgress(this.tachometer.getPercentage(), this.tachometer.getBytesPerSecond(), this.tachometer.getRemainingSeconds());
        }

    }

    public static abstract interface Listener {
        void onProgress(int percentage, long bytesPerSecond, long remainingSeconds);
    }

    public static final class Companion {

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
            this();
        }

        private Companion() {
        }
    }

    public static final Companion Companion = new Companion((kotlin.jvm.internal.DefaultConstructorMarker) null);

    public MeteredInputStream(InputStream input, Tachometer tachometer, Listener listener) {
        super(input);
        this.tachometer = tachometer;
        this.listener = listener;
        // Starting from construction time means the first timed report waits over a second unless
        // the stream ends sooner.
        this.lastReportTime = System.currentTimeMillis();
    }
}
