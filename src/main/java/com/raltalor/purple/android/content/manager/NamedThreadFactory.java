package com.raltalor.purple.android.content.manager;

import java.util.concurrent.ThreadFactory;

@kotlin.i(a = "\0\u001e\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0004\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b&\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0010\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\nH\u0016R\u0014\u0010\u0002\u001a\u00020\u0003X\u0094\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006\u00a8\u0006\u000b", b = {"Lcom/raltalor/purple/android/content/manager/NamedThreadFactory;",
        "Ljava/util/concurrent/ThreadFactory;", "nextThreadName", "", "(Ljava/lang/String;)V",
        "getNextThreadName", "()Ljava/lang/String;", "newThread", "Ljava/lang/Thread;", "r", "Ljava/lang/Runnable;",
        "content-manager_release"})
public abstract class NamedThreadFactory implements ThreadFactory {
    private final String nextThreadName;

    protected String getNextThreadName() {
        return this.nextThreadName;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, this.getNextThreadName());
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }

    public NamedThreadFactory(String nextThreadName) {
        this.nextThreadName = nextThreadName;
    }
}
