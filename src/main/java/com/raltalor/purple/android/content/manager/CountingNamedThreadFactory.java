/*
 * Thread factory that appends a running number to the base name, so successive threads from a
 * factory named "x" are "x #1", "x #2" and so on.
 */
package com.raltalor.purple.android.content.manager;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public final class CountingNamedThreadFactory extends NamedThreadFactory {
    /**
     * Atomic so numbers stay unique when threads are created concurrently; incrementAndGet makes
     * the first number 1.
     */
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
