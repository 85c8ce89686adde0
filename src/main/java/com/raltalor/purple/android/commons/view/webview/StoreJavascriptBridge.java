/*
 * Exposes store operations to JavaScript in a PurpleWebView. Each @JavascriptInterface method
 * takes a callback name and runs a KioskPurchasesManager operation as an RxJava chain. It answers
 * by evaluating a call to a function on window.purple.store, passing the JSON-quoted callback name
 * and a result. setBillingManager must be called before JavaScript uses the bridge, because every
 * bridge method dereferences billingManager. Purchases and subscriptions register a
 * PurchaseResultListener that turns manager events for the matching product ID into emitter
 * events.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.raltalor.purple.android.kiosk.KioskCode;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManagerListenerAdapter;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.model.JsonUtils;
import com.raltalor.purple.android.kiosk.purple.model.network.Subscription;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoreJavascriptBridge {

    private static final Logger LOG = LoggerFactory.getLogger(StoreJavascriptBridge.class);

    private final PurpleWebView webView;
    /**
     * Null until setBillingManager runs; it is not final so the manager can be supplied after
     * construction.
     */
    private KioskPurchasesManager billingManager;

    public StoreJavascriptBridge(PurpleWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void purchase(final String callbackName, final String productId) {
        LOG.debug("purchase[callbackId={}, productId={}]", callbackName, productId);
        // The listener is registered before the purchase starts, so a result reported right away
        // is not missed.
        Observable<Subscription> purchase = Observable.create(emitter -> {
            KioskPurchasesManagerListenerAdapter listener = new PurchaseResultListener(emitter, productId);
            // RxJava runs this cancellable on disposal and also after onComplete or onError, so
            // the listener is removed once the purchase finishes either way.
            emitter.setCancellable(() -> {
                billingManager.removePurchaseListener(listener);
            });
            billingManager.addPurchaseListener(listener);
            // A WebView built with a non-Activity context throws ClassCastException here; inside
            // Observable.create that becomes onError and is reported as "UNKNOWN".
            Activity context = (Activity) webView.getContext();
            billingManager.startInAppPurchase(context, productId);
        });
        // @JavascriptInterface methods are called on a WebView background thread, so subscribeOn
        // moves the create block, and with it getContext and startInAppPurchase, onto the main
        // thread.
        purchase.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscription -> sendResult("_onPurchaseFinished", callbackName, true, null),
                        e -> {
                            // error
                            LOG.warn("Error: {}", e.getMessage(), e);
                            // The failure reason's toString becomes error_code. For example, a
                            // reason printing X gives
                            // window.purple.store._onPurchaseFinished("cb",
                            // {"success":false,"error_code":"X"}).
                            if (e instanceof BillingFailureException) {
                                sendResult("_onPurchaseFinished", callbackName, false, ((BillingFailureException) e).getFailureReason().toString());
                            } else {
                                sendResult("_onPurchaseFinished", callbackName, false, "UNKNOWN");
                            }
                        });
    }

    @JavascriptInterface
    public void subscribe(final String callbackName, final String productId) {
        LOG.debug("subscribe[callbackId={}, productId={}]", callbackName, productId);
        Observable<Subscription> subscribe = Observable.create(emitter -> {
            KioskPurchasesManagerListenerAdapter listener = new PurchaseResultListener(emitter, productId);
            emitter.setCancellable(() -> {
                billingManager.removePurchaseListener(listener);
            });
            billingManager.addPurchaseListener(listener);
            billingManager.startSubscriptionPurchase((Activity) webView.getContext(), productId);
        });
        subscribe.observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscription -> sendResult("_onSubscribeFinished", callbackName, true, null),
                        e -> {
                            // error
                            LOG.warn("Error: {}", e.getMessage(), e);
                            if (e instanceof BillingFailureException) {
                                sendResult("_onSubscribeFinished", callbackName, false, ((BillingFailureException) e).getFailureReason().toString());
                            } else {
                                sendResult("_onSubscribeFinished", callbackName, false, "UNKNOWN");
                            }
                        });
    }

    @JavascriptInterface
    public void getSubscriptionCodes(final String callbackName) {
        LOG.debug("getSubscriptionCodes[callbackId={}]", callbackName);
        // defer delays getSubscriptionCodes until subscription, so an exception it throws reaches
        // onErrorResumeNext. Codes A and B produce
        // window.purple.store._onSubscriptionCodesLoaded("cb", ["A","B"]);
        final Single<String> map = Single.defer(() ->
                Observable.fromIterable(billingManager.getSubscriptionCodes())
                        .map(KioskCode::getCode)
                        .toList()
                        .map(JSONArray::new)
                        .map(array -> String.format("window.purple.store._onSubscriptionCodesLoaded(%s, %s);", JSONObject.quote(callbackName), array)))
                .onErrorResumeNext(e -> {
                    LOG.warn("Error getting subscription codes: {}", e);
                    // Any failure falls back to an empty array, so the page still gets its
                    // callback.
                    return Single.just(String.format("window.purple.store._onSubscriptionCodesLoaded(%s, %s);", JSONObject.quote(callbackName), new JSONArray()));
                });
        map.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::evaluateJavascript, e -> {
                    // Errors were already replaced by the fallback script, so this handler is not
                    // reached through the chain itself.
                    throw new AssertionError("Cannot happen");
                });
    }

    @JavascriptInterface
    public void addSubscriptionCodes(final String callbackName, final String[] codes) {
        LOG.debug("addSubscriptionCodes[callbackId={}, codes={}]", callbackName, codes);
        // distinct drops repeated strings, and the HashSet then dedupes KioskCode by its equals;
        // ["a","a","b"] sends two codes. A result whose isSuccess is false becomes an error from
        // getError. The page gets one success callback per successful result, or one failure
        // callback.
        Observable.fromArray(codes)
                .distinct()
                .map(KioskCode::new)
                .toList()
                .map(HashSet::new)
                .flatMapObservable(kioskCodes -> billingManager.activateCodesRemote(kioskCodes))
                .flatMap(result -> result.isSuccess() ? Observable.just(result) : Observable.error(result.getError()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> sendResult("_onSubscriptionCodesAdded", callbackName, true, null),
                        e -> sendResult("_onSubscriptionCodesAdded", callbackName, false, null));
    }

    @JavascriptInterface
    public void removeSubscriptionCodes(final String callbackName, final String[] codes) {
        LOG.debug("removeSubscriptionCodes[callbackId={}, codes={}]", callbackName, codes);
        // Emitted results are not checked with isSuccess here; each one reports success, and only
        // a stream error reports failure.
        Observable.fromArray(codes)
                .distinct()
                .map(KioskCode::new)
                .toList()
                .map(HashSet::new)
                .flatMapObservable(kioskCodes -> billingManager.deactivateCodesRemote(kioskCodes))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> sendResult("_onSubscriptionCodesRemoved", callbackName, true, null),
                        e -> sendResult("_onSubscriptionCodesRemoved", callbackName, false, null));
    }

    @JavascriptInterface
    public void getPrices(String callbackName, String[] productIds) {
        LOG.debug("getPrices[callbackId={}, productIds={}]", callbackName, productIds);

        // Null IDs are dropped, and each remaining ID expands into the purchases getPurchases
        // returns. The combined list goes to a single fetchPriceInfo call, and the first element
        // of each entity becomes one JSON object in the array.
        final Single<String> map = Observable.fromArray(productIds)
                .filter(productId -> productId != null)
                .map(productId -> billingManager.getPurchases(productId))
                .flatMap(Observable::fromIterable)
                .toList()
                .flatMapObservable(productIds1 -> billingManager.fetchPriceInfo(productIds1).toObservable())
                .map(baseEntity -> {
                    JSONObject result = new JSONObject();
                    JsonUtils.putValue(result, "productId", baseEntity.first.getProductId());
                    JsonUtils.putValue(result, "formattedPrice", baseEntity.first.getFormattedPrice());
                    JsonUtils.putValue(result, "price", baseEntity.first.getPrice());
                    JsonUtils.putValue(result, "currency", baseEntity.first.getCurrency());
                    return result;
                })
                .toList()
                .map(namedSkus -> new JSONArray(namedSkus))
                .map(array -> String.format("window.purple.store._onPricesLoaded(%s, %s);", JSONObject.quote(callbackName), array));
        // On any error the page receives _onPricesLoaded with an empty array, so it always gets an
        // answer.
        map.observeOn(AndroidSchedulers.mainThread())
                .subscribe(webView::evaluateJavascript,
                        throwable -> webView.evaluateJavascript(String.format("window.purple.store._onPricesLoaded(%s, %s);", JSONObject.quote(callbackName), new JSONArray())));
    }

    public void setBillingManager(KioskPurchasesManager billingManager) {
        this.billingManager = billingManager;
    }

    /**
     * Builds {"success":...} plus error_code only when one is given. It calls
     * window.purple.store.<functionName> with the quoted callback name.
     */
    private void sendResult(String functionName, String callbackName, boolean success, String errorCode) {
        try {
            JSONObject result = new JSONObject();
            result.put("success", success);
            if (errorCode != null) {
                result.put("error_code", errorCode);
            }
            webView.evaluateJavascript(String.format("window.purple.store.%s(%s, %s);", functionName, JSONObject.quote(callbackName), result));
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so it surfaces in the calling Rx
            // callback and no JavaScript is evaluated.
            throw new IllegalStateException("Error during json result", e);
        }
    }

    /**
     * The manager notifies listeners about every purchase, so each listener reacts only to its own
     * product ID.
     */
    static class PurchaseResultListener extends KioskPurchasesManagerListenerAdapter {

        private final ObservableEmitter<Subscription> emitter;
        private final String productId;

        PurchaseResultListener(ObservableEmitter<Subscription> emitter, String productId) {
            this.emitter = emitter;
            this.productId = productId;
        }

        @Override
        public void onPurchaseCompleted(String productId, Subscription subscription) {
            if (productId.equals(this.productId)) {
                // onComplete right after onNext ends the stream, which triggers the cancellable
                // that unregisters this listener.
                emitter.onNext(subscription);
                emitter.onComplete();
            }
        }

        @Override
        public void onPurchaseFailed(String productId, BillingServiceStrategy.BillingListener.FailureReason failureReason) {
            if (productId.equals(this.productId)) {
                // Wrapping the reason lets the bridge's error handler report it as error_code.
                emitter.onError(new BillingFailureException("purchase failed", failureReason));
            }
        }
    }

}
