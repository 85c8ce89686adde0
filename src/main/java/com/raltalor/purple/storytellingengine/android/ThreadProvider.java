/*
 * Hands out one single-thread executor per name, created on first request and then reused. Work
 * under the same name therefore runs one task at a time, in submission order. shutdown stops every
 * executor and forgets them.
 */
package com.raltalor.purple.storytellingengine.android;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The engine's named background threads, one per name, shut down with the engine. */
public class ThreadProvider {

    private final Map<String, ExecutorService> executors = new HashMap<>();

    public synchronized ExecutorService getExecutor(String name) {
        ExecutorService executor = executors.get(name);
        if (executor == null) {
            // Each executor's thread is named after its key.
            executor = Executors.newSingleThreadExecutor(task -> new Thread(task, name));
            executors.put(name, executor);
        }
        return executor;
    }

    public Scheduler getScheduler(String name) {
        // Each call wraps the same executor in a new Scheduler.
        return Schedulers.from(getExecutor(name));
    }

    public synchronized void shutdown() {
        for (ExecutorService executor : executors.values()) {
            // shutdownNow interrupts running tasks and drops queued ones.
            executor.shutdownNow();
        }
        // After clearing, getExecutor with a known name creates a new executor.
        executors.clear();
    }
}
