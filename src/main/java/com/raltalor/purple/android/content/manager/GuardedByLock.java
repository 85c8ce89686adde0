package com.raltalor.purple.android.content.manager;

import java.util.concurrent.locks.Lock;

@kotlin.i(a = "\0 \n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\0\n\u0002\b\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0*\n\b\0\u0010\u0001 \u0001*\u00020\u0002*\u0006\b\u0001\u0010\u0003 \u00012\u00020\u0004B\u0015\u0012\u0006\u0010\u0005\u001a\u00028\0\u0012\u0006\u0010\u0006\u001a\u00028\u0001\u00a2\u0006\u0002\u0010\u0007J-\u0010\u000e\u001a\u0002H\u000f\"\u0004\b\u0002\u0010\u000f2\u0017\u0010\u0010\u001a\u0013\u0012\u0004\u0012\u00028\u0001\u0012\u0004\u0012\u0002H\u000f0\u0011\u00a2\u0006\u0002\b\u0012H\u0086\b\u00a2\u0006\u0002\u0010\u0013R\u0013\u0010\u0005\u001a\u00028\0\u00a2\u0006\n\n\u0002\u0010\n\u001a\u0004\b\b\u0010\tR\u0013\u0010\u0006\u001a\u00028\u0001\u00a2\u0006\n\n\u0002\u0010\r\u001a\u0004\b\u000b\u0010\f\u00a8\u0006\u0014", b = {"Lcom/raltalor/purple/android/content/manager/GuardedByLock;",
        "L", "Ljava/util/concurrent/locks/Lock;", "T", "", "lock", "state",
        "(Ljava/util/concurrent/locks/Lock;Ljava/lang/Object;)V", "getLock", "()Ljava/util/concurrent/locks/Lock;",
        "Ljava/util/concurrent/locks/Lock;", "getState", "()Ljava/lang/Object;", "Ljava/lang/Object;", "runWithLock",
        "Y", "action", "Lkotlin/Function1;", "Lkotlin/ExtensionFunctionType;",
        "(Lkotlin/jvm/functions/Function1;)Ljava/lang/Object;", "content-manager_release"})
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
