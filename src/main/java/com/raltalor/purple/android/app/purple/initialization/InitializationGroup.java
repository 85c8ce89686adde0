/*
 * runFrom chains the initializers by index: each one's success callback starts the next, running
 * past the end reports onComplete, and the first error is passed on and ends the chain. An empty
 * group completes at once. The list size is read at each step, so the group's length is fixed only
 * when the chain reaches its end.
 */
package com.raltalor.purple.android.app.purple.initialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Initializers that run one after another; the group ends with the last one or the first error.
 */
public class InitializationGroup {

    private final String name;

    private final List<Initializer> initializers = new ArrayList<>();

    public InitializationGroup(String name) {
        this.name = name;
    }

    public void add(Initializer initializer) {
        initializers.add(initializer);
    }

    public String getName() {
        return name;
    }

    /**
     * Package-private, so only AppInitializationManager in this package starts a group.
     */
    void run(Initializer.Callback callback) {
        runFrom(0, callback);
    }

    private void runFrom(final int index, final Initializer.Callback callback) {
        if (index >= initializers.size()) {
            callback.onComplete();
            return;
        }
        try {
            initializers.get(index).initialize(new Initializer.Callback() {
                @Override
                public void onComplete() {
                    runFrom(index + 1, callback);
                }

                @Override
                public void onError(Throwable error) {
                    callback.onError(error);
                }
            });
        } catch (RuntimeException e) {
            // A RuntimeException thrown by initialize on the calling thread is reported the same
            // way as an error passed to the callback.
            callback.onError(e);
        }
    }
}
