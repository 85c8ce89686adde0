/*
 * Loads the channel items for one issue key and drives an IssueListView through its progress, list
 * and empty states. attachView subscribes to loadIssues on the io scheduler and receives results
 * on the Android main thread. clearView disposes that subscription. loadIssues tries a cached list
 * first, then the kiosk, then a locally built Composer Connect preview issue, and keeps the first
 * list emitted. Between onResume and onPause the presenter is registered with the ActionUrlManager
 * so it can answer the present-current-issue action URL.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.net.Uri;

import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlHandlers;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectFragment;
import com.raltalor.purple.android.commons.mvp.BasePresenter;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.KioskUtils;
import com.raltalor.purple.android.kiosk.purple.model.IssueUrlUtils;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IssueListPresenter extends BasePresenter<IssueListView> implements ActionUrlHandler {
    private static final Logger LOG = LoggerFactory.getLogger(IssueListPresenter.class);
    /**
     * Null until loadFromKiosk finds a non-empty match and stores it. cachedIssuesSource then
     * serves it, so a later attachView skips the kiosk. The preview list is never stored here.
     */
    private List<ChannelItem> cachedIssues;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final String issueId;
    private final String issueKey;
    private final KioskManager kioskManager;
    private final ActionUrlManager actionUrlManager;
    private final PresenterMode presenterMode;
    private final String title;
    private final int position;

    public IssueListPresenter(String issueKey, int position, PresenterMode presenterMode, KioskManager kioskManager, ActionUrlManager actionUrlManager) {
        this.issueKey = issueKey;
        this.position = position;
        this.presenterMode = presenterMode;
        this.kioskManager = kioskManager;
        this.actionUrlManager = actionUrlManager;
        this.title = IssueUrlUtils.parsePublicationId(this.issueKey);
        // issueId is the value matched against kiosk items in loadFromKiosk.
        this.issueId = IssueUrlUtils.extractIssueId(this.issueKey);
    }

    @Override
    public void attachView(final IssueListView view) {
        super.attachView(view);
        // Progress is hidden again in the success callback.
        view.showProgress();
        this.disposables.add(loadIssues().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(issues -> {
            view.hideProgress();
            view.showIssues(issues);
        }, error -> {
            LOG.warn("Error loading issues: {}", error.getMessage(), error);
            // firstOrError signals NoSuchElementException when all three sources complete empty,
            // which maps to the empty state. Any other error is only logged.
            if (error instanceof NoSuchElementException) {
                view.showEmptyState();
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and removing in onPause limits action URL handling to the resumed
        // period.
        this.actionUrlManager.addActionUrlHandler(this);
    }

    @Override
    public void onPause() {
        this.actionUrlManager.removeActionUrlHandler(this);
        super.onPause();
    }

    @Override
    public void clearView() {
        // clear disposes the pending load but leaves the CompositeDisposable usable, so a later
        // attachView can add a new subscription.
        this.disposables.clear();
        super.clearView();
    }

    @Override
    public boolean handleActionUrl(ActionUrl uri) {
        // Throws NullPointerException if no view is attached.
        com.google.common.base.Preconditions.checkNotNull(this.view);
        // The match is on the whole URI string. Any other URL returns false.
        if ("pkapp:action/presentCurrentIssue".equals(uri.getUri().toString())) {
            this.view.presentCurrentIssue();
            return true;
        }
        return false;
    }

    // The first source that yields a list wins: cache, then kiosk, then the Composer Connect preview.
    public Observable<List<ChannelItem>> loadIssues() {
        // concatWith subscribes the sources one after another. The kiosk is consulted only when
        // the cache completes empty, and the preview only when the kiosk also yields nothing.
        // firstOrError then disposes the rest after the first list.
        return cachedIssuesSource().concatWith(loadFromKiosk()).concatWith(composerPreviewIssues()).firstOrError().toObservable();
    }

    private Observable<List<ChannelItem>> cachedIssuesSource() {
        // Observable.empty completes at once, letting concatWith move on to the kiosk.
        return this.cachedIssues != null ? Observable.just(this.cachedIssues) : Observable.empty();
    }

    /**
     * Example: the kiosk emits one snapshot without the issue and then one with it. The first maps
     * to empty and the second to the item. take(1) keeps that item and toList makes a one-element
     * list. The filter passes it and doOnNext caches it. If no snapshot matches, toList yields an
     * empty list, and the filter drops it so this source completes empty.
     */
    private Observable<List<ChannelItem>> loadFromKiosk() {
        // defer delays getKiosk until subscription, so each load reads the kiosk anew.
        return Observable.defer(() -> this.kioskManager.getKiosk().flatMap(kiosk -> {
            ChannelItem item = KioskUtils.findIssueById(kiosk, this.issueId);
            if (item != null) {
                return Observable.just(item);
            }
            // A kiosk without the issue emits nothing, so this source completes empty.
            return Observable.empty();
        }).take(1L).toList().toObservable().<List<ChannelItem>>map(issues -> new ArrayList<>(issues))
                .filter(channelItems -> !channelItems.isEmpty())
                .doOnNext(items -> this.cachedIssues = items));
    }

    private Observable<List<ChannelItem>> composerPreviewIssues() {
        return Observable.defer(() -> {
            // Only the exact ComposerConnectFragment.sourceKey builds a preview. Other keys
            // complete empty, so firstOrError fails when the kiosk also had nothing.
            if (ComposerConnectFragment.sourceKey.equals(this.issueKey)) {
                Issue statePreviewIssue = new Issue();
                // Its content is the downloaded preview, stored under the source key.
                statePreviewIssue.setId(ComposerConnectFragment.sourceKey);
                statePreviewIssue.setPublicationId("composerConnectPublication");
                Publication publication = new Publication();
                publication.setId("composerConnectPublication");
                statePreviewIssue.setPublication(publication);
                // The version comes from the constructor argument (the intent's content version);
                // the other fields are fixed.
                statePreviewIssue.setVersion(this.position);
                statePreviewIssue.setName("Composer Connect Preview");
                // Emitted as a one-element list, the same shape the other sources produce.
                return Observable.<ChannelItem>just(statePreviewIssue).toList().toObservable();
            }
            return Observable.empty();
        });
    }

    @Override
    public boolean handleActionUrl(Uri uri) {
        // The Uri overload hands this handler and the raw Uri to ActionUrlHandlers.handleUri and
        // returns its answer.
        return ActionUrlHandlers.handleUri(this, uri);
    }
}
