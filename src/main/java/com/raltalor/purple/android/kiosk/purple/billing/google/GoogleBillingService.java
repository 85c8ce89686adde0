/*
 * Adapts the pay-me in-app billing helper to the billing strategy API, running every helper call
 * as a PendingRequest queued so that only one runs at a time on the main thread. The busy flag is
 * set during init so requests made before setup finishes wait in the queue, and the setup callback
 * then starts draining it. Each request releases the slot through onRequestFinished: price and
 * restore requests do it from their helper callbacks, and purchase requests do it from
 * onIabPurchaseFinished. Purchase receipts are written to the status source by PurchasePersister
 * when the helper checks signatures, and getPurchaseData reads them back.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.github.jberkel.pay.me.IabHelper;
import com.github.jberkel.pay.me.IabResult;
import com.github.jberkel.pay.me.listener.OnIabPurchaseFinishedListener;
import com.github.jberkel.pay.me.listener.QueryInventoryFinishedListener;
import com.github.jberkel.pay.me.model.Inventory;
import com.github.jberkel.pay.me.model.ItemType;
import com.github.jberkel.pay.me.model.Purchase;
import com.github.jberkel.pay.me.model.SkuDetails;
import com.github.jberkel.pay.me.validator.SignatureValidator;
import com.google.gson.Gson;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.connectivity.AndroidConnectivityService;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.commons.preferences.ResourcePreferenceStore;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseKind;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseResult;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseType;
import com.raltalor.purple.android.kiosk.purple.billing.RestoredPurchase;
import com.raltalor.purple.android.kiosk.purple.billing.RestoredPurchaseListType;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client implementation for in-app purchases using the pay-me library
 */
public class GoogleBillingService implements OnIabPurchaseFinishedListener, BillingServiceStrategy {


    private static final Logger LOG = LoggerFactory.getLogger(GoogleBillingService.class);
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Becomes true only inside the setup callback; while false, the availability checks pass and
     * requests are queued instead of being answered as unavailable.
     */
    private final AtomicBoolean initialized = new AtomicBoolean();
    /**
     * True while a request, or the setup, holds the single execution slot; onRequestFinished
     * clears it and dispatchNext sets it again when it posts the next request.
     */
    private final AtomicBoolean busy = new AtomicBoolean();
    /**
     * Ordered by PendingRequest.compareTo, so the next request polled is chosen by its RequestType
     * first and its age second.
     */
    private final PriorityBlockingQueue<PendingRequest> pendingRequests = new PriorityBlockingQueue<>();

    /**
     * Requests are posted here, so each helper call starts on the main thread whatever thread
     * enqueued it, including the io thread used by restorePurchases.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private IabHelper billingHelper;
    private BillingListener billingListener;
    private boolean isSetupSuccessful;
    /**
     * Holds the id of the purchase flow in progress so a failure callback, which may carry no
     * Purchase, can still name the product.
     */
    private String pendingProductId;
    private Context context;
    private ConnectivityService connectivityService;
    private AndroidStatusSource statusSource;

    public GoogleBillingService() {
        pendingProductId = "";
    }

    @Override
    public void init(Context context, BillingListener billingListener) {
        LOG.debug("init[context={}, billingListener={}]", context, billingListener);
        if (!initialized.get()) {
            busy.set(true);
            this.context = context;
            this.billingListener = billingListener;
            connectivityService = new AndroidConnectivityService(context, (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            statusSource = new ResourcePreferenceStore(context.getResources(), preferences);
            billingHelper = createBillingHelper(new PurchasePersister(statusSource));
            // The setup callback marks the service initialized, reports success to the listener,
            // and only then frees the slot, so queued requests start after the listener has seen
            // the setup outcome.
            billingHelper.startSetup(result -> {
                isSetupSuccessful = result.isSuccess();
                initialized.set(true);
                GoogleBillingService.this.billingListener.onSetupFinished(isSetupSuccessful);
                onRequestFinished();
            });
        } else {
            LOG.warn("Trying to init GoogleBillingService multiple times");
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.debug("handleActivityResult[requestCode={}, resultCode={}, data={}]", requestCode, resultCode, data);
        ensureInitialized();
        if (billingHelper != null) {
            billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        if (result.isSuccess() && purchase != null) {
            PurchaseKind kind = ItemTypeMapper.toPurchaseKind(purchase.getItemType());
            PurchaseResult purchaseResult = new PurchaseResult(purchase.getSku(), purchase.getOrderId(), kind);
            billingListener.onPurchased(purchaseResult);
        } else {
            BillingListener.FailureReason failureReason = failureReasonOf(result);
            billingListener.onPurchaseFailed(pendingProductId, failureReason);
        }
        pendingProductId = "";
        onRequestFinished();
    }

    @Override
    public void getPrice(String productId, PurchaseKind kind, PricesListener pricesListener) {
        LOG.debug("getPrice[productId={}, kind={}, listener={}]", productId, kind, pricesListener);
        // The empty-map shortcut applies only after a failed setup; before setup completes, the
        // request is queued and answered once setup ends.
        if (initialized.get() && !isSetupSuccessful) {
            LOG.warn("Billing is not available");
            pricesListener.onPricesReceived(Collections.<String, ProductDetails>emptyMap());
            return;
        }
        List<String> productIds = Collections.singletonList(productId);
        fetchPrices(productIds, pricesListener, RequestType.PRICE_SINGLE);
    }

    @Override
    public void getPrices(List<String> productIds, PurchaseKind kind, PricesListener pricesListener) {
        LOG.debug("getPrices[productIds={}, kind={}, listener={}]", productIds.size(), kind, pricesListener);
        if (initialized.get() && !isSetupSuccessful) {
            LOG.warn("Billing is not available");
            pricesListener.onPricesReceived(Collections.<String, ProductDetails>emptyMap());
            return;
        }
        fetchPrices(productIds, pricesListener, RequestType.PRICE_MULTIPLE);
    }

    @Override
    public Observable<RestoredPurchase> restorePurchases() {
        if (!connectivityService.isConnected()) {
            return loadPersistedPurchases();
        }
        if (initialized.get() && !isSetupSuccessful) {
            LOG.warn("Billing is not available");
            return Observable.empty();
        }
        Observable<RestoredPurchase> restore = Observable.create(
                emitter -> {
                    // The latch is counted down on every path of execute, including a failed query
                    // or a missing helper, so the await below does not hang on those outcomes.
                    final CountDownLatch latch = new CountDownLatch(1);
                    final List<RestoredPurchase> restored = new ArrayList<>();
                    PendingRequest request = new PendingRequest(GoogleBillingService.this, RequestType.RESTORE) {
                        @Override
                        protected void execute(final Completion completion) {
                            LOG.debug("executing restore");
                            if (billingHelper != null) {
                                billingHelper.queryInventoryAsync((result, inventory) -> {
                                    if (result.isSuccess() && inventory != null) {
                                        for (Purchase purchase : inventory.getAllPurchases()) {
                                            final PurchaseType purchaseType = ItemTypeMapper.toPurchaseType(purchase.getItemType());
                                            restored.add(new RestoredPurchase(purchase.getSku(), purchaseType));
                                        }
                                    }
                                    latch.countDown();
                                    completion.complete();
                                });
                            } else {
                                latch.countDown();
                                completion.complete();
                            }
                        }
                    };
                    enqueue(request);
                    try {
                        latch.await();
                        // Replaces the stored list with what was collected, which is empty when
                        // the query fails or returns no inventory.
                        persistPurchases(restored);
                        for (RestoredPurchase purchase : restored) {
                            emitter.onNext(purchase);
                        }
                        emitter.onComplete();
                    } catch (InterruptedException e) {
                        emitter.onError(e);
                    }
                });

        return restore.subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    @Override
    public void purchase(Activity activity, String productId) {
        if (initialized.get() && !isSetupSuccessful) {
            LOG.warn("Billing is not available");
            billingListener.onPurchaseFailed(productId, BillingListener.FailureReason.BILLING_UNAVAILABLE);
            return;
        }
        PendingRequest request = new PendingRequest(this, RequestType.PURCHASE) {
            @Override
            protected void execute(Completion completion) {
                startPurchase(activity, productId, ItemType.INAPP);
            }
        };
        enqueue(request);
    }

    @Override
    public void subscribe(final Activity activity, final String productId) {
        if (initialized.get() && !isSetupSuccessful) {
            LOG.warn("Billing is not available");
            billingListener.onPurchaseFailed(productId, BillingListener.FailureReason.BILLING_UNAVAILABLE);
            return;
        }
        final PendingRequest request = new PendingRequest(this, RequestType.PURCHASE) {
            @Override
            protected void execute(final Completion completion) {
                startPurchase(activity, productId, ItemType.SUBS);
            }
        };
        enqueue(request);
    }

    @Override
    public Map<String, String> getPurchaseData(final String productId) {
        final String purchase = statusSource.getString(productId, "");
        final String[] purchaseParts = purchase.split("###");
        final Map<String, String> result = new HashMap<>();
        if (purchaseParts.length == 2) {
            result.put("receipt", purchaseParts[0]);
            result.put("signature", purchaseParts[1]);
            result.put("productId", productId);
        }
        return result;
    }

    @Override
    public String getName() {
        return "google";
    }

    private IabHelper createBillingHelper(SignatureValidator purchasePersister) {
        return new IabHelper(context, purchasePersister);
    }

    private void fetchPrices(final List<String> productIds, final PricesListener listener, RequestType requestType) {
        // Prices are delivered through PricesCallback, which completes the request after notifying
        // the listener; without a helper the listener gets an empty map right away.
        PendingRequest request = new PendingRequest(this, requestType) {
            @Override
            protected void execute(Completion completion) {
                PricesCallback callback = new PricesCallback(listener, completion);
                if (billingHelper != null) {
                    billingHelper.queryInventoryAsync(true, productIds, productIds, callback);
                } else {
                    listener.onPricesReceived(Collections.<String, ProductDetails>emptyMap());
                    completion.complete();
                }
            }
        };
        enqueue(request);
    }

    /**
     * If the service is initialized and the slot can be taken atomically, the request is posted
     * directly and skips the queue. Otherwise it is queued and dispatched only when no request is
     * running, so requests made during setup wait for the setup callback.
     */
    private void enqueue(PendingRequest request) {
        if (initialized.get() && busy.compareAndSet(false, true)) {
            mainHandler.post(request);
        } else {
            pendingRequests.add(request);
            if (!busy.get()) {
                dispatchNext();
            }
        }
    }

    private void startPurchase(final Activity activity, final String productId,
                               final ItemType itemType) {
        ensureInitialized();
        pendingProductId = productId;
        if (billingHelper != null) {
            billingHelper.launchPurchaseFlow(activity, productId, itemType, 0, this, null);
        } else {
            LOG.warn("No IabHelper available");
            dispatchNext();
        }
    }

    private void dispatchNext() {
        // Polls the highest-priority request, sets busy to whether one was found, and posts it.
        // With an empty queue busy becomes false, so the next enqueue can run immediately.
        if (!busy.get()) {
            Runnable next = pendingRequests.poll();
            boolean ok = next != null;
            busy.set(ok);
            if (ok) {
                mainHandler.post(next);
            }
        }
    }

    private void persistPurchases(List<RestoredPurchase> restored) {
        String json = gson.toJson(restored);
        statusSource.putString("GOOGLE_BILLING_PURCHASE_RECEIPTS", json);
    }

    /**
     * Deferred so the preferences are read at subscription time; the default "[]" yields an empty
     * stream when nothing has been stored.
     */
    private Observable<RestoredPurchase> loadPersistedPurchases() {
        return Observable.defer(() -> {
            String json = statusSource.getString("GOOGLE_BILLING_PURCHASE_RECEIPTS", "[]");
            Type listType = RestoredPurchaseListType.get();
            List<RestoredPurchase> restored = gson.fromJson(json, listType);
            return Observable.fromIterable(restored);
        });
    }

    private final void ensureInitialized() throws IllegalStateException {
        if (billingHelper == null) {
            throw new IllegalStateException("IAB is not initialized. You must call init() before.");
        }
    }

    void onRequestFinished() {
        // Clearing busy before dispatchNext is required, since dispatchNext does nothing while
        // busy is set.
        busy.set(false);
        dispatchNext();
    }

    /**
     * Maps the helper's response code: a user cancel gives CANCELLED, an unavailable billing
     * service gives BILLING_UNAVAILABLE, and every other code gives UNKNOWN.
     */
    private static BillingListener.FailureReason failureReasonOf(IabResult result) {
        BillingListener.FailureReason reason;
        switch (result.getResponse()) {
            case USER_CANCELED:
                reason = BillingListener.FailureReason.CANCELLED;
                break;
            case BILLING_UNAVAILABLE:
                reason = BillingListener.FailureReason.BILLING_UNAVAILABLE;
                break;
            default:
                reason = BillingListener.FailureReason.UNKNOWN;
                break;
        }
        return reason;
    }

    /**
     * A pending call to the billing helper. Once the call is finished, the given {@link Completion}
     * or {@link GoogleBillingService#onRequestFinished()} must be called.
     *
     * @see GoogleBillingService#onRequestFinished()
     */
    abstract static class PendingRequest implements Runnable, Comparable<PendingRequest> {

        private final GoogleBillingService service;
        private final long createdAt;
        private final RequestType type;

        PendingRequest(GoogleBillingService service, RequestType type) {
            this.service = service;
            this.type = type;
            createdAt = System.nanoTime();
        }

        @Override
        public final void run() {
            // The completion handed to execute is the owning service's onRequestFinished, which
            // frees the slot and dispatches the next queued request.
            execute(service::onRequestFinished);
        }

        protected abstract void execute(Completion completion);

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PendingRequest that = (PendingRequest) o;

            if (createdAt != that.createdAt) return false;
            if (service != null ? !service.equals(that.service) : that.service != null)
                return false;
            return type == that.type;
        }

        @Override
        public int hashCode() {
            int result = service != null ? service.hashCode() : 0;
            result = 31 * result + (type != null ? type.hashCode() : 0);
            result = 31 * result + (int) (createdAt ^ (createdAt >>> 32));
            return result;
        }

        @Override
        public int compareTo(PendingRequest another) {
            if (another.type == type) {
                return (int) Math.signum(createdAt - another.createdAt);
            } else {
                return (int) Math.signum(type.ordinal() - another.type.ordinal());
            }
        }

        /**
         * Called when the pending execution has been performed and another call can be executed
         */
        interface Completion {
            void complete();
        }
    }

    private static class PurchasePersister implements SignatureValidator {

        private final AndroidStatusSource statusSource;

        PurchasePersister(AndroidStatusSource statusSource) {
            this.statusSource = statusSource;
        }

        @Override
        public boolean validate(String data, String signature) {
            try {
                JSONObject receiptJSON = new JSONObject(data);
                String productId = receiptJSON.optString("productId");
                persist(productId, data, signature);
            } catch (JSONException e) {
                LOG.error("Could not persist purchase. Ignoring...", e);
            }
            return true;
        }

        private void persist(String productId,
                             String data, String signature) {
            // The receipt is encoded from its UTF-8 bytes, and the signature is decoded from
            // standard Base64 and re-encoded URL-safe, so both parts use the same alphabet around
            // the ### separator.
            final String encodedData = Base64.encodeToString(data.getBytes(UTF_8), Base64.URL_SAFE);
            final String encodedSignature = Base64.encodeToString(Base64.decode(signature, Base64.DEFAULT), Base64.URL_SAFE);
            String value = encodedData + "###" + encodedSignature;
            statusSource.putString(productId, value);
        }
    }

    private static class PricesCallback implements QueryInventoryFinishedListener {
        private final PricesListener listener;
        private final PendingRequest.Completion completion;

        PricesCallback(PricesListener listener, PendingRequest.Completion completion) {
            this.listener = listener;
            this.completion = completion;
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (inventory == null) {
                listener.onPricesReceived(new HashMap<String, ProductDetails>());
                completion.complete();
            } else {
                Collection<SkuDetails> skus = inventory.getSkuDetails();
                Map<String, ProductDetails> productDetailsMap = new HashMap<>(skus.size());
                for (SkuDetails product : skus) {
                    productDetailsMap.put(product.getSku(), new SkuProductDetails(product));
                }
                listener.onPricesReceived(productDetailsMap);
                completion.complete();
            }
        }
    }

    /**
     * The declaration order sets queue priority: single price lookups first, then purchases, then
     * restores, and multi-product price lookups last.
     */
    enum RequestType {
        PRICE_SINGLE,
        PURCHASE,
        RESTORE,
        PRICE_MULTIPLE
    }
}
