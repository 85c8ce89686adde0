/*
 * Base for presenters whose view receives a ContentBundle. Subclasses supply fetchContentBundle,
 * and loadContentBundle either serves a remembered bundle or fetches one and remembers the first
 * result. Subscriptions added to the shared disposables are cleared when the view is cleared.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.mvp.BasePresenter;
import com.raltalor.purple.android.commons.mvp.PresenterLifecycle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseContentPresenter<V extends ContentLoaderCallback> extends BasePresenter<V> {

    private static final Logger logger = LoggerFactory.getLogger(BaseContentPresenter.class);

    /**
     * Stays null until a fetch emits; loadContentBundle sets it and getCachedBundle reads it.
     */
    protected ContentBundle contentBundle;
    protected final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @Override
    public void restoreState(PresenterLifecycle lifecycle) {
        super.restoreState(lifecycle);
    }

    @Override
    public void clearView() {
        // Clearing before super.clearView stops pending loads from reaching a view that is going
        // away, and clear keeps the container usable for later subscriptions.
        disposables.clear();
        super.clearView();
    }

    @Override
    public void saveState(PresenterLifecycle lifecycle) {
        super.saveState(lifecycle);
    }

    @Override
    public void onFirstAttach() {
        super.onFirstAttach();
    }

    protected abstract io.reactivex.Observable<ContentBundle> fetchContentBundle();

    /**
     * With a cached bundle, take(1) ends the stream after that item, so the observable built by
     * fetchContentBundle is never subscribed. With none, the empty source completes, the fetch
     * runs, and only its first bundle is stored and emitted.
     */
    protected io.reactivex.Observable<ContentBundle> loadContentBundle() {
        return getCachedBundle()
                .concatWith(fetchContentBundle().doOnNext(b -> contentBundle = b))
                .take(1);
    }

    protected io.reactivex.Observable<ContentBundle> getCachedBundle() {
        if (contentBundle != null) {
            return io.reactivex.Observable.just(contentBundle);
        }
        return io.reactivex.Observable.empty();
    }

    protected void onError(final Throwable t) {
        // override in subclasses
    }

}
