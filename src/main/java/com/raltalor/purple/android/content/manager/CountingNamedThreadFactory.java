package com.raltalor.purple.android.content.manager;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

@kotlin.i(a = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0005\n\u0002\u0018\u0002\n\0\b\0\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004R\u0014\u0010\u0005\u001a\u00020\u00038TX\u0094\u0004\u00a2\u0006\u0006\u001a\u0004\b\u0006\u0010\u0007R\u000e\u0010\b\u001a\u00020\tX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\n", b = {"Lcom/raltalor/purple/android/content/manager/CountingNamedThreadFactory;",
        "Lcom/raltalor/purple/android/content/manager/NamedThreadFactory;", "name", "", "(Ljava/lang/String;)V",
        "nextThreadName", "getNextThreadName", "()Ljava/lang/String;", "threadCount",
        "Ljava/util/concurrent/atomic/AtomicInteger;", "content-manager_release"})
public final class CountingNamedThreadFactory extends NamedThreadFactory {
    private final AtomicInteger threadCount = new AtomicInteger();

    @Override
    protected String getNextThreadName() {
        String baseName = super.getNextThreadName();
        Locale locale = Locale.ENGLISH;
        Object[] args = new Object[] {baseName, Integer.valueOf(this.threadCount.incrementAndGet())};
        String result = String.format(locale, "%s #%d", Arrays.copyOf(args, args.length));
        return result;
    }

    public CountingNamedThreadFactory(String name) {
        super(name);
    }
}
