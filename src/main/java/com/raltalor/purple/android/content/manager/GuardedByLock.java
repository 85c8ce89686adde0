/*
 * Pairs a lock with the state it protects. It neither acquires the lock nor limits access, so
 * callers must lock before using getState.
 */
package com.raltalor.purple.android.content.manager;

import java.util.concurrent.locks.Lock;

public final class GuardedByLock<L extends Lock, T> {
    private final L lock;
    private final T state;

    public final L getLock() {
        return this.lock;
    }

    public final T getState() {
        return this.state;
    }

    public GuardedByLock(L lock, T state) {
        this.lock = lock;
        this.state = state;
    }
}
