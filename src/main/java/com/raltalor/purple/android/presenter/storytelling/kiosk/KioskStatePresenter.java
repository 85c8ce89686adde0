/*
 * Loads a content bundle from a ContentStore for the kiosk screen, reports it to the view, and
 * stores the reader's page state under the content id. Loading starts on every attachView, runs on
 * an io thread and delivers on the main thread. Failures are logged and shown, and when a tracker
 * is present they are tracked as a load error for this content.
 */
package com.raltalor.purple.android.presenter.storytelling.kiosk;

import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.commons.bundle.BundleUtils;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.content.ContentStore;
import com.raltalor.purple.android.presenter.AnalyticsTracker;
import com.raltalor.purple.android.presenter.storytelling.BaseContentPresenter;
import com.raltalor.purple.android.presenter.storytelling.tracking.events.content.ContentLoadErrorEvent;
import com.raltalor.purple.storytellingengine.android.PageState;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KioskStatePresenter extends BaseContentPresenter<KioskView> {

    private static final Logger logger = LoggerFactory.getLogger(KioskStatePresenter.class);

    private final ContentStore contentSource;

    private final ByteStore stateStore;

    private final String contentId;
    private final String contentName;

    // region Tracker

    private final AnalyticsTracker analyticsTracker;

    // endregion

    public KioskStatePresenter(String contentId, String contentName, ContentStore contentSource, ByteStore stateStore, AnalyticsTracker analyticsTracker) {
        this.contentId = contentId;
        this.contentName = contentName;
        this.contentSource = contentSource;
        this.stateStore = stateStore;
        this.analyticsTracker = analyticsTracker;
    }

    @Override
    public void attachView(KioskView view) {
        super.attachView(view);

        // Subscribed on each attach, so reattaching loads the bundle again, and the view must cope
        // with repeated delivery.
        disposables.add(
                loadContentBundle()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(KioskBundleConsumer.create(view), this::onError)
        );
    }

    @Override
    protected Observable<ContentBundle> fetchContentBundle() {
        // Deferred so that reading from contentSource begins only on subscription, on the io
        // thread chosen in attachView.
        return Observable.defer(() -> BundleUtils.loadBundle(contentSource));
    }

    @Override
    protected void onError(Throwable t) {
        super.onError(t);
        // The throwable is passed as the last argument, so SLF4J logs its stack trace in addition
        // to the message.
        logger.warn("Error loading content bundle: {}", t.getMessage(), t);
        if (view != null) {
            view.showError();
        }
        // analyticsTracker may be null, in which case the failure is only logged and shown.
        if (analyticsTracker != null) {
            analyticsTracker.track(new ContentLoadErrorEvent(contentId, contentName));
        }
    }

    public void saveState(PageState pageState) {
        // An IOException is logged and the state is dropped; nothing is rethrown to the caller in
        // onStop.
        try {
            stateStore.store(contentId, pageState.toBytes());
            stateStore.removeAsync(contentId).subscribe();
        } catch (IOException e) {
            logger.warn("Could not serialize state: {}", e, e);
        }
    }
}
