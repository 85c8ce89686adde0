package com.raltalor.purple.android.content;

import java.util.Arrays;
import java.util.Locale;

@kotlin.i(a = "\0\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\t\n\u0002\b\u0006\n\u0002\u0010\u000e\n\0\u0018\u00002\u00060\u0001j\u0002`\u0002B\u0015\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u0012\u0006\u0010\u0005\u001a\u00020\u0004\u00a2\u0006\u0002\u0010\u0006J\b\u0010\n\u001a\u00020\u000bH\u0016R\u0011\u0010\u0005\u001a\u00020\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0007\u0010\bR\u0011\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\t\u0010\b\u00a8\u0006\f", b = {"Lcom/raltalor/purple/android/content/NotEnoughFreeSpaceException;",
        "Ljava/lang/Exception;", "Lkotlin/Exception;", "neededSpace", "", "freeSpace", "(JJ)V", "getFreeSpace", "()J",
        "getNeededSpace", "toString", "", "content-api_release"})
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
        java.util.Locale locale = java.util.Locale.ENGLISH;
        Object[] args = new Object[] {Long.valueOf(this.neededSpace), Long.valueOf(this.freeSpace)};
        String result = String.format(locale, "NotEnoughFreeSpaceException{mNeededSpace=%d, mFreeSpace=%d}",
                Arrays.copyOf(args, args.length));
        return result;
    }
}
