/*
 * startInitialization walks the groups through runNextGroup: each group's success advances
 * nextGroup and starts the next group, an error sets ERROR and stops, and running past the last
 * group sets DONE. State is a volatile snapshot readable from any thread, while groups and
 * nextGroup are guarded by the instance lock. Each outcome is posted to the main handler and
 * delivered to the listeners registered when the post runs.
 */
package com.raltalor.purple.android.app.purple.initialization;

import android.os.Handler;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the start groups in the order they were added. A group that failed is run again by the next
 * start; groups that completed are not. Listeners hear the outcome on the main thread.
 */
public class AppInitializationManager {

    private static final Logger logger = LoggerFactory.getLogger(AppInitializationManager.class);

    public enum Status {
        PENDING, INITIALIZING, DONE, ERROR
    }

    public interface InitializationListener {
        void onInitialized();

        void onError(Throwable throwable);
    }

    public static final class InitializationState {
        private final Status status;

        private final Throwable error;

        InitializationState(Status status, Throwable error) {
            this.status = status;
            this.error = error;
        }

        public Status getStatus() {
            return status;
        }

        public Throwable getError() {
            return error;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Guarded by this; groups added after DONE are never run, since a later start only notifies.
     */
    private final List<InitializationGroup> groups = new ArrayList<>();

    /**
     * Copy-on-write, so listeners can be added or removed on any thread, even from inside a
     * callback, while the posted loop iterates.
     */
    private final List<InitializationListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Index of the first group not yet completed; it moves only on success, so after an error it
     * still points at the failed group, which the next start runs again.
     */
    private int nextGroup;

    /**
     * Volatile so getInitializationState sees the latest snapshot without the lock.
     */
    private volatile InitializationState state = new InitializationState(Status.PENDING, null);

    public synchronized void addGroup(InitializationGroup group) {
        groups.add(group);
    }

    public void addListener(InitializationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(InitializationListener listener) {
        listeners.remove(listener);
    }

    public InitializationState getInitializationState() {
        return state;
    }

    public synchronized void startInitialization() {
        // INITIALIZING: a second start is ignored. DONE: listeners hear onInitialized again.
        // PENDING or ERROR: the run resumes at nextGroup.
        switch (state.getStatus()) {
            case INITIALIZING:
                return;
            case DONE:
                notifyListeners();
                return;
            default:
                state = new InitializationState(Status.INITIALIZING, null);
                // The first group starts while this lock is held; a group that completes on the
                // calling thread continues the chain inside this call.
                runNextGroup();
        }
    }

    private void runNextGroup() {
        final InitializationGroup group;
        synchronized (this) {
            // With no groups at all, the first start goes straight to DONE.
            if (nextGroup >= groups.size()) {
                state = new InitializationState(Status.DONE, null);
                notifyListeners();
                return;
            }
            // Read under the lock; the group itself runs outside the synchronized block.
            group = groups.get(nextGroup);
        }
        logger.debug("Running initialization group {}", group.getName());
        group.run(new Initializer.Callback() {
            @Override
            public void onComplete() {
                synchronized (AppInitializationManager.this) {
                    // Advanced before the next group starts, so a retry never reruns a group that
                    // succeeded.
                    nextGroup++;
                }
                runNextGroup();
            }

            @Override
            public void onError(Throwable error) {
                logger.warn("Initialization group {} failed", group.getName(), error);
                // nextGroup is left as it was, so the failed group is the retry point.
                state = new InitializationState(Status.ERROR, error);
                notifyListeners();
            }
        });
    }

    private void notifyListeners() {
        // Captured before posting, so listeners get the outcome being reported even if a retry
        // changes state before the post runs.
        final InitializationState current = state;
        mainHandler.post(() -> {
            for (InitializationListener listener : listeners) {
                // Any status other than DONE is reported as an error with the snapshot's
                // throwable.
                if (current.getStatus() == Status.DONE) {
                    listener.onInitialized();
                } else {
                    listener.onError(current.getError());
                }
            }
        });
    }
}
