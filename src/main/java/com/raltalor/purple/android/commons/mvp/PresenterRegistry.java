/*
 * Maps numeric ids to live presenters; putting null removes an entry.
 */
package com.raltalor.purple.android.commons.mvp;

public interface PresenterRegistry {

    <T extends Presenter> T getPresenter(long id);

    void putPresenter(long id, Presenter presenter);

    long generateId();

}
