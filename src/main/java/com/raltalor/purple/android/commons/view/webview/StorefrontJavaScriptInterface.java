/*
 * Serves the storefront page's data and download requests and pushes issue state changes back to
 * it. Each data request loads from the KioskManager on an I/O thread, turns the result into JSON
 * and evaluates a window.purple.storefront callback on the main thread, with the page's callback
 * id as a quoted first argument. Most data requests replace a failed load with an empty array or
 * object, so the callback still runs. Progress and state events from the KioskSettings instance
 * reach the page only after it has called hasIssueStateListeners with true. The three managers
 * must be set before any request arrives.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.annotation.SuppressLint;
import android.support.v4.util.Pair;
import android.webkit.JavascriptInterface;

import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStateListener;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.model.IssueUrlUtils;
import com.raltalor.purple.android.kiosk.purple.model.JsonUtils;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.raltalor.purple.android.kiosk.purple.model.entity.Subscription;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is part of the interface we expose to the WebView in order to provide specific functionality.
 */
public class StorefrontJavaScriptInterface implements ContentManagerListener, IssueStateListener {

    private static final Logger logger = LoggerFactory.getLogger(StorefrontJavaScriptInterface.class);

    private final PurpleWebView webView;

    private KioskManager kioskManager;

    private KioskPurchasesManager accessManager;

    private KioskSettings downloadManager;

    /**
     * Whether this object is registered with downloadManager; it also gates every pushed issue
     * state.
     */
    private boolean listening;

    public StorefrontJavaScriptInterface(PurpleWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPostProcessingProgress(ContentPackage contentPackage, int fileProgress, long entryProgress, long maxEntryProgress) {
        // Only the file progress is forwarded; the entry counts are dropped.
        notifyIssueState(IssueUrlUtils.extractIssueId(contentPackage.getId()), "INSTALLING", fileProgress);
    }

    @Override
    public void onDownloadProgress(ContentPackage contentPackage, int fileProgress, long bytesDownloaded, long totalBytes) {
        // The byte counts are dropped; the page gets the issue id, the DOWNLOADING state and
        // fileProgress.
        notifyIssueState(IssueUrlUtils.extractIssueId(contentPackage.getId()), "DOWNLOADING", fileProgress);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onIssueStateChanged(String issueId, IssueState state) {
        // The incoming id goes through IssueUrlUtils.extractIssueId before the lookup and before
        // it is sent to the page.
        final String bareIssueId = IssueUrlUtils.extractIssueId(issueId);
        // The issue is looked up again so that resolveIssueState can apply the access, coming-soon
        // and purchase checks; progress is always 0 for these events.
        kioskManager.getIssue(bareIssueId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(page -> notifyIssueState(bareIssueId, resolveIssueState(page, state), 0), e -> {
                    throw new IllegalStateException("Cannot happen", e);
                });
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void getSubscriptions(String callbackId) {
        logger.debug("getSubscriptions[callbackId={}]", callbackId);
        // cache makes the kiosk load once and replays its publications both to the subscription
        // collection and to every per-subscription lookup below.
        final Observable<Publication> publications = kioskManager.getKiosk()
                .flatMap(msp -> Observable.fromIterable(msp.getPublications()))
                .cache();

        // distinct keeps one subscription per product id. The price fetch for the whole list must
        // finish, and its results are ignored before the same subscriptions are re-emitted, so
        // toJson runs only after pricing. Each pair then keeps the Subscription for lookups next
        // to the JSON that the later steps fill in.
        publications.flatMap(p -> Observable.fromIterable(p.getSubscriptions()))
                .cache()
                .distinct(Subscription::getProductId)
                .toList()
                .flatMapObservable(subscriptions -> accessManager.fetchPriceInfo(subscriptions).toList().toObservable().flatMap(c -> Observable.fromIterable(subscriptions)))
                .map(subscription -> Pair.create(subscription, subscription.toJson()))
                .doOnNext(subPair -> {
                    try {
                        // Starts an empty array that the per-publication step appends to.
                        subPair.second.put("publicationIds", new JSONArray());
                    } catch (JSONException e) {
                        throw new IllegalStateException("Could not add publication ids array", e);
                    }
                })
                .doOnNext(subPair -> {
                    final Subscription subscription = subPair.first;
                    // Purchase status is checked by product id and becomes PURCHASED or NONE.
                    final boolean purchased = accessManager.isProductPurchased(subscription.getProductId());
                    JsonUtils.put(subPair.second, "state",
                            purchased ? "PURCHASED" : "NONE");
                })
                .flatMap(subPair -> publications
                        .filter(publication -> {
                            // For each subscription, scans all cached publications and appends the
                            // id of each one that offers the same product; toList waits until all
                            // are appended, so the pair is emitted once. Example: product P
                            // offered by publications A and B yields publicationIds [A, B].
                            for (Subscription subscription : publication.getSubscriptions()) {
                                if (subscription.getProductId().equals(subPair.first.getProductId())) {
                                    return true;
                                }
                            }
                            return false;
                        })
                        .doOnNext(publication -> {
                            final JSONArray publicationIds = subPair.second.optJSONArray("publicationIds");
                            if (publicationIds != null) {
                                publicationIds.put(publication.getId());
                            }
                        })
                        .toList()
                        .flatMapObservable(publications2 -> Observable.just(subPair)))
                .map(c -> c.second)
                .toList()
                .map(JSONArray::new)
                .map(o -> String.format("window.purple.storefront._onSubscriptionsLoaded(%s, %s);", quoteCallbackId(callbackId), o))
                .onErrorResumeNext(e -> {
                    // Any failure above, including a JSON error, yields an empty array, so the
                    // page's callback still runs.
                    logger.warn("Error getting subscriptions: {}", e.getMessage(), e);
                    final String script = String.format("window.purple.storefront._onSubscriptionsLoaded(%s, %s);",
                            quoteCallbackId(callbackId), new JSONArray());
                    return Single.just(script);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::evaluateJavascript, e -> {
                    throw new IllegalStateException("Cannot happen", e);
                });
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void getPublications(String callbackId) {
        logger.debug("getPublications[callbackId={}]", callbackId);
        // Each publication is serialized with toJson; a kiosk with no publications gives an empty
        // array.
        kioskManager.getKiosk()
                .flatMap(msp -> Observable.fromIterable(msp.getPublications()))
                .map(Publication::toJson)
                .toList()
                .map(JSONArray::new)
                .map(o -> String.format("window.purple.storefront._onPublicationsLoaded(%s, %s);", quoteCallbackId(callbackId), o))
                .onErrorResumeNext(e -> {
                    logger.warn("Error getting publications: {}", e.getMessage(), e);
                    final String script = String.format("window.purple.storefront._onPublicationsLoaded(%s, %s);",
                            quoteCallbackId(callbackId), new JSONArray());
                    return Single.just(script);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::evaluateJavascript, e -> {
                    throw new IllegalStateException("Cannot happen", e);
                });
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void getIssues(String publicationId, String callbackId) {
        logger.debug("getIssues[publicationId={}, callbackId={}]", publicationId, callbackId);
        // An unknown publicationId yields an empty array, and a null one throws in equals and ends
        // in the same empty fallback.
        kioskManager.getKiosk()
                .flatMap(msp -> Observable.fromIterable(msp.getPublications()))
                .filter(publication -> publicationId.equals(publication.getId()))
                .flatMap(publication -> Observable.fromIterable(publication.getIssues()))
                .map(Issue::toJson)
                .toList()
                .map(JSONArray::new)
                .map(o -> String.format("window.purple.storefront._onIssuesLoaded(%s, %s);", quoteCallbackId(callbackId), o))
                .onErrorResumeNext(e -> {
                    logger.warn("Error getting issues: {}", e.getMessage(), e);
                    final String script = String.format("window.purple.storefront._onIssuesLoaded(%s, %s);",
                            quoteCallbackId(callbackId), new JSONArray());
                    return Single.just(script);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::evaluateJavascript, e -> {
                    throw new IllegalStateException("Cannot happen", e);
                });
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void getIssueStates(String[] issueIds, String callbackId) {
        logger.debug("getIssueStates[callbackId={}]", callbackId);
        // Each id is looked up separately; one failed lookup or JSON error turns the whole result
        // into an empty array, not a partial one.
        Observable.fromArray(issueIds)
                .flatMap(issueId -> kioskManager.getIssue(issueId))
                .map(this::buildIssueStateJson)
                .toList()
                .map(JSONArray::new)
                .map(o -> String.format("window.purple.storefront._onIssueStatesLoaded(%s, %s);", quoteCallbackId(callbackId), o))
                .onErrorResumeNext(e -> {
                    logger.warn("Error getting issue states: {}", e.getMessage(), e);
                    final String script = String.format("window.purple.storefront._onIssueStatesLoaded(%s, %s);",
                            quoteCallbackId(callbackId), new JSONArray());
                    return Single.just(script);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::evaluateJavascript, e -> {
                    throw new IllegalStateException("Cannot happen", e);
                });
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void startDownload(String issueId) {
        logger.debug("startDownload[issueId={}]", issueId);
        // Looks up the issue off the main thread and hands it to downloadManager on the main
        // thread; the page gets no callback.
        kioskManager.getIssue(issueId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloadManager::startDownload, e -> {
                    throw new IllegalStateException("Cannot happen", e);
                });
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void pauseDownload(String issueId) {
        logger.debug("pauseDownload[issueId={}]", issueId);
        // Pausing is done by cancelling the download, and resolveIssueState later reports
        // DOWNLOAD_CANCELLED as DOWNLOAD_PAUSED.
        kioskManager.getIssue(issueId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloadManager::cancelDownload, e -> {
                    throw new IllegalStateException("Cannot happen", e);
                });
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void deleteIssue(String issueId, String callbackId) {
        logger.debug("deleteIssue[issueId={}, callbackId={}]", issueId, callbackId);
        kioskManager.getIssue(issueId)
                .map(channelItem -> {
                    // blockingAwait holds the I/O thread until deletion finishes, so the state
                    // built next reflects the issue after deletion.
                    downloadManager.deleteContent(channelItem).blockingAwait();
                    return buildIssueStateJson(channelItem);
                })
                .map(o -> String.format("window.purple.storefront._onIssueDeleted(%s, %s);", quoteCallbackId(callbackId), o))
                .onErrorReturn(e -> {
                    // On failure the page gets an empty object instead of a state.
                    logger.warn("Error deleting issue: {}", e.getMessage(), e);
                    return String.format("window.purple.storefront._onIssueDeleted(%s, %s);",
                            quoteCallbackId(callbackId), new JSONObject());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::evaluateJavascript, e -> {
                    throw new IllegalStateException("Cannot happen", e);
                });
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void updateStorefront(String callbackId) {
        logger.debug("updateStorefront[callbackId={}]", callbackId);
        // Wraps one kiosk sync in an Observable: the finished or error callback emits a JSON
        // result and completes, and the other callbacks are ignored. singleOrError then expects
        // exactly that one result.
        Observable.create(emit -> {
            final KioskManager.KioskListener listener = new KioskManager.KioskListener() {
                @Override
                public void onKioskSyncFinished() {
                    emit.onNext("{ \"success\": true }");
                    emit.onComplete();
                }

                @Override
                public void onKioskSyncStarted() {
                    // ignore
                }

                @Override
                public void onCategorySelectionNeeded() {
                    // ignore
                }

                @Override
                public void onKioskUpdated(Kiosk kiosk) {
                    // ignore
                }

                @Override
                public void onKioskSyncError(KioskManager.ErrorType type, Exception e, Kiosk kiosk) {
                    // NO_CONNECTION maps to OFFLINE and every other error type to UNKNOWN, giving
                    // for example { "success": false, "error_code": "OFFLINE" }.
                    final String errorCode = type == KioskManager.ErrorType.NO_CONNECTION ? "OFFLINE" : "UNKNOWN";
                    emit.onNext(String.format("{ \"success\": false, \"error_code\": \"%s\" }", errorCode));
                    emit.onComplete();
                }

                @Override
                public void onKioskNotAvailable() {
                    // ignore
                }
            };
            // The cancellable is set before the listener is added, so the listener is removed when
            // the stream completes or is disposed.
            emit.setCancellable(() -> kioskManager.removeListener(listener));
            kioskManager.addListener(listener);
            // The sync starts only after the listener is in place, so a fast result is not missed.
            kioskManager.updateKiosk();
        })
                .singleOrError()
                .map(o -> String.format("window.purple.storefront._onStorefrontUpdated(%s, %s);", quoteCallbackId(callbackId), o))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::evaluateJavascript, e -> {
                    throw new IllegalStateException("Cannot happen", e);
                });
    }

    @JavascriptInterface
    public void hasIssueStateListeners(boolean listen) {
        logger.debug("StorefrontJavaScriptInterface.hasIssueStateListeners: {} -> {}", listening, listen);
        // Registers for both listener types only when the flag changes, so repeated calls add no
        // duplicates; downloadManager must already be set.
        if (!listening && listen) {
            downloadManager.addListener((ContentManagerListener) this);
            downloadManager.addListener((IssueStateListener) this);
        } else if (listening && !listen) {
            downloadManager.removeListener((ContentManagerListener) this);
            downloadManager.removeListener((IssueStateListener) this);
        }
        // Set last, so events that arrive during registration are still dropped by
        // notifyIssueState.
        listening = listen;
    }

    @Override
    public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState fromState,
                                             ContentPackageState toState, Object userData) {
        // ignored
    }

    public void setKioskManager(KioskManager kioskManager) {
        this.kioskManager = kioskManager;
    }

    public void setAccessManager(KioskPurchasesManager accessManager) {
        this.accessManager = accessManager;
    }

    public void setDownloadManager(KioskSettings downloadManager) {
        this.downloadManager = downloadManager;
    }

    public void unregisterListeners() {
        // Removes both registrations without changing listening; the view calls this when it
        // detaches.
        if (downloadManager != null) {
            downloadManager.removeListener((ContentManagerListener) this);
            downloadManager.removeListener((IssueStateListener) this);
        }
    }

    private JSONObject buildIssueStateJson(ChannelItem channelItem) {
        // Combines the download manager's state for the item with the access checks; a
        // JSONException becomes a RuntimeException, which fails the surrounding stream and
        // triggers its fallback.
        final IssueState issueState = downloadManager.getIssueState(channelItem);
        final String state = resolveIssueState(channelItem, issueState);
        final JSONObject issueStateJson = new JSONObject();
        try {
            // Uses the item's own id as returned by getId, with no extraction step.
            issueStateJson.put("issueId", channelItem.getId());
            issueStateJson.put("state", state);
            return issueStateJson;
        } catch (JSONException e) {
            throw new RuntimeException("Error converting issue state to json", e);
        }
    }

    /**
     * Interprets {@link ChannelItem} as well as it's {@link IssueState} to set the appropriate state inside the frontend.
     */
    private String resolveIssueState(ChannelItem channelItem, IssueState issueState) {
        // Checks run in a fixed order: access, then coming soon, then purchase, and only then the
        // download state. Example: an accessible, purchased issue that is not coming soon and is
        // DOWNLOAD_QUEUED gives DOWNLOADING, while an inaccessible one is LOCKED whatever its
        // download state. A state not listed here also falls back to LOCKED.
        String state;
        if (!accessManager.isAccessible(channelItem)) {
            state = "LOCKED";
        } else if (channelItem.isComingSoon()) {
            state = "COMING_SOON";
        } else if (!accessManager.isPurchased(channelItem)) {
            state = "PURCHASABLE";
        } else if (issueState == IssueState.UNAVAILABLE || issueState == IssueState.DOWNLOAD_FAILED) {
            state = "AVAILABLE";
        } else if (issueState == IssueState.DOWNLOAD_CANCELLED) {
            state = "DOWNLOAD_PAUSED";
        } else if (issueState == IssueState.DOWNLOADING || issueState == IssueState.DOWNLOAD_QUEUED) {
            state = "DOWNLOADING";
        } else if (issueState == IssueState.POST_PROCESSING) {
            state = "INSTALLING";
        } else if (issueState == IssueState.CURRENT) {
            state = "INSTALLED";
        } else if (issueState == IssueState.OUTDATED) {
            state = "UPDATE";
        } else {
            state = "LOCKED";
        }
        return state;
    }

    private static String quoteCallbackId(String callbackId) {
        // String.valueOf turns a null id into "null", and quote wraps the text as a JSON string
        // literal so it can be spliced into the script as a JavaScript argument, e.g. abc becomes
        // "abc" with quotes.
        return JSONObject.quote(String.valueOf(callbackId));
    }

    private void notifyIssueState(String issueId, String state, int progress) {
        // Drops the event unless the page has opted in; the script is posted to the view's UI
        // thread, where WebView calls must run.
        if (listening) {
            try {
                final JSONObject stateObject = new JSONObject();
                stateObject.put("issueId", issueId);
                stateObject.put("progress", progress);
                stateObject.put("state", state);
                webView.post(() -> webView.evaluateJavascript(
                        String.format("window.purple.storefront._notifyIssueStateChanged(%s);", stateObject)));
            } catch (JSONException e) {
                logger.warn("Error sending issue state id:{} state:{} progress:{}, error:{}", issueId, state, progress,
                        e.getMessage());
            }
        }
    }

}
