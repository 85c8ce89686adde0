/*
 * Checks that PresenterHolder keeps a presenter through a PresenterRegistry across a saved Bundle.
 * The first holder creates a presenter, saves state and releases, and a second holder built from
 * that Bundle must get the same instance back. When the second holder pauses and releases without
 * saving, the presenter's flag must be set and its registry entry removed. Registry keeps
 * presenters in a map keyed by ids taken from a counter.
 */
package com.raltalor.purple.android.commons.mvp;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PresenterHolderTest {

    @Test
    public void savedPresenterSurvivesRecreationAndUnsavedOneIsReleased() {
        final Registry registry = new Registry();
        final PresenterHolder<Object, TestPresenter> first = new PresenterHolder<>();
        // With no saved state, the holder is expected to build its presenter from the factory.
        first.initPresenter(registry, null, TestPresenter::new);
        final Bundle outState = new Bundle();
        // Saving before release puts the presenter's id into outState, which the second holder
        // reads to find the same instance.
        first.saveState(outState);
        first.release(registry);

        final PresenterHolder<Object, TestPresenter> second = new PresenterHolder<>();
        second.initPresenter(registry, outState, TestPresenter::new);
        assertSame(first.getPresenter(), second.getPresenter());

        // No saveState is called on this holder, so releasing it is expected to drop the
        // presenter.
        second.pause();
        second.release(registry);
        assertTrue(second.getPresenter().released);
        // The id is read back from the saved Bundle; null means the registry entry under it was
        // removed.
        assertNull(registry.getPresenter(outState.getLong("STATE_PRESENTER_INDEX")));
    }

    static class TestPresenter extends BasePresenter<Object> {
        boolean released;

        @Override
        public void onFirstAttach() {
            released = true;
        }
    }

    static class Registry implements PresenterRegistry {
        private final Map<Long, Presenter> presenters = new HashMap<>();
        private long nextId;

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Presenter> T getPresenter(long id) {
            return (T) presenters.get(id);
        }

        @Override
        public void putPresenter(long id, Presenter presenter) {
            // A null presenter removes the entry, which is what the final assertion observes.
            if (presenter == null) {
                presenters.remove(id);
            } else {
                presenters.put(id, presenter);
            }
        }

        @Override
        public long generateId() {
            // Ids start at 0 and grow by one per call.
            return nextId++;
        }
    }
}
