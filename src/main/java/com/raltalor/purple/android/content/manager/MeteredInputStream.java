package com.raltalor.purple.android.content.manager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

@kotlin.i(a = "\08\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\t\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\u0012\n\u0002\b\u0005\u0018\0 \u00132\u00020\u0001:\u0002\u0013\u0014B\u001d\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\u0006\u0010\u0006\u001a\u00020\u0007\u00a2\u0006\u0002\u0010\bJ\u0010\u0010\u000b\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\u000eH\u0002J \u0010\r\u001a\u00020\u000e2\u0006\u0010\u000f\u001a\u00020\u00102\u0006\u0010\u0011\u001a\u00020\u000e2\u0006\u0010\u0012\u001a\u00020\u000eH\u0017R\u000e\u0010\t\u001a\u00020\nX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0015", b = {"Lcom/raltalor/purple/android/content/manager/MeteredInputStream;",
        "Ljava/io/BufferedInputStream;", "input", "Ljava/io/InputStream;", "tachometer",
        "Lcom/raltalor/purple/android/content/manager/Tachometer;", "listener",
        "Lcom/raltalor/purple/android/content/manager/MeteredInputStream$Listener;",
        "(Ljava/io/InputStream;Lcom/raltalor/purple/android/content/manager/Tachometer;Lcom/raltalor/purple/android/content/manager/MeteredInputStream$Listener;)V",
        "lastReportTime", "", "calculateRate", "", "read", "", "b", "", "off", "len", "Companion", "Listener",
        "content-manager_release"})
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

        if (this.tachometer.getTimestamp() - this.lastReportTime > 1000L || endOfStream) {
            this.lastReportTime = this.tachometer.getTimestamp();
            this.listener.onProgress(this.tachometer.getPercentage(), this.tachometer.getBytesPerSecond(), this.tachometer.getRemainingSeconds());
        }

    }

    @kotlin.i(a = "\0\u001e\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\t\n\u0002\b\u0002\bf\u0018\u00002\u00020\u0001J \u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0006\u001a\u00020\u00072\u0006\u0010\b\u001a\u00020\u0007H&\u00a8\u0006\t", b = {"Lcom/raltalor/purple/android/content/manager/MeteredInputStream$Listener;",
            "", "onProgress", "", "percentage", "", "bytesPerSecond", "", "remainingSeconds", "content-manager_release"})
    public static abstract interface Listener {
        void onProgress(int percentage, long bytesPerSecond, long remainingSeconds);
    }

    @kotlin.i(a = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\t\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0005", b = {"Lcom/raltalor/purple/android/content/manager/MeteredInputStream$Companion;", "", "()V", "REPORT_MIN_TIME_CHANGE", "", "content-manager_release"})
    public static final class Companion {

        public Companion(kotlin.c.b.g $constructor_marker) {
            this();
        }

        private Companion() {
        }
    }

    public static final Companion Companion = new Companion((kotlin.c.b.g) null);

    public MeteredInputStream(InputStream input, Tachometer tachometer, Listener listener) {
        super(input);
        this.tachometer = tachometer;
        this.listener = listener;
        this.lastReportTime = System.currentTimeMillis();
    }
}
