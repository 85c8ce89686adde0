/*
 * Tracks which paid kiosk content the user may open by keeping, per content id, a set of grant
 * markers from store purchases, store subscriptions, subscription codes, entitlement logins and
 * trial publications. refresh rebuilds the lookup maps from a Kiosk, then re-checks codes,
 * restored store purchases and the entitlement login with the backend through sendReceipt, which
 * records grants, active product ids and issue-to-product links. The access queries such as
 * hasAccess and getGrant only read those maps. Billing callbacks arrive through onPurchased and
 * onPurchaseFailed, and subscription codes are persisted as JSON in preferences. Results are
 * reported to the registered listeners on the main thread.
 */
package com.raltalor.purple.android.kiosk.purple.injection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.kiosk.IssuePurchaseInfo;
import com.raltalor.purple.android.kiosk.KioskCode;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager.PriceCallback;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager.PurchaseListener;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.TypeTokenProvider;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy.BillingListener;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy.PricesListener;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy.ProductDetails;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseKind;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseResult;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseType;
import com.raltalor.purple.android.kiosk.purple.billing.RestoredPurchase;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementModel;
import com.raltalor.purple.android.kiosk.purple.model.entity.BaseEntity;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.raltalor.purple.android.kiosk.purple.model.entity.Subscription;
import com.raltalor.purple.android.kiosk.purple.subscriptions.SubscriptionCode;
import com.raltalor.purple.android.kiosk.purple.tracking.events.actions.CodeActivatedEvent;
import com.raltalor.purple.android.kiosk.purple.tracking.events.actions.CodeDeactivatedEvent;
import com.raltalor.purple.android.kiosk.purple.tracking.events.actions.IssueCancelledEvent;
import com.raltalor.purple.android.kiosk.purple.tracking.events.actions.IssuePurchasedEvent;
import com.raltalor.purple.android.kiosk.purple.tracking.events.actions.SubscriptionCancelledEvent;
import com.raltalor.purple.android.kiosk.purple.tracking.events.actions.SubscriptionStartEvent;
import com.raltalor.purple.android.kiosk.purple.tracking.events.revenue.IssuePurchaseEvent;
import com.raltalor.purple.android.kiosk.purple.tracking.events.revenue.SubscriptionPurchaseEvent;
import com.raltalor.purple.android.kiosk.subscriptions.SubscriptionCodeResult;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;

import org.reactivestreams.Publisher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Registered as the BillingListener of billingStrategy in the constructor, so store results come
 * back through onPurchased, onPurchaseFailed and onSetupFinished. The maps below are plain
 * HashMaps with no locking of their own.
 */
public class PurchaseManager implements KioskPurchasesManager, BillingListener {

    /**
     * Keys are issue external ids or ids listed in a backend response's available issues. Each set
     * holds one marker per granting source: PurchaseLoadingState for single store purchases,
     * PurchaseSuccessState for store subscriptions, PurchaseErrorState for subscription codes,
     * PurchaseIdleState for entitlements and PurchaseCancelState for trial publications. Several
     * sources can grant the same key at once.
     */
    private final Map<String, Set<IssuePurchaseInfo>> grantsByProductId;

    // store information per productId
    private final Map<String, List<Issue>> purchasesByProductId;
    /**
     * Same keys and same issues as purchasesByProductId, typed as BaseEntity; onPurchased and
     * onPurchaseFailed read it to find the issues behind a store product id for analytics events.
     */
    private final Map<String, List<BaseEntity>> purchasesByStoreId;
    /**
     * Keyed by product id. refresh fills it from the kiosk publications, and sendReceipt
     * overwrites the entry for every product id it checks, including the fixed ids
     * "subscriptionCode" and "entitlement".
     */
    final Map<String, Subscription> subscriptionsByCode;
    /**
     * Reverse link from a granted content id to the product ids whose backend response listed it;
     * getSubscriptionFor walks it to find a Subscription for an item.
     */
    final Map<String, Set<String>> codesByProductId;
    /**
     * Filled by startInAppPurchase and startSubscriptionPurchase just before the store flow
     * starts, so onPurchased can report price and currency; refresh empties it.
     */
    private final Map<String, ProductDetails> productDetailsById;

    /**
     * Product ids the backend reported as active in sendReceipt, plus subscriptions bought through
     * onPurchased; isActiveCode and isProductPurchased read it.
     */
    final Set<String> activeCodes;

    private static final Logger LOG = LoggerFactory.getLogger(PurchaseManager.class);

    private final BillingServiceStrategy billingStrategy;

    /**
     * A CopyOnWriteArraySet lets listeners be added or removed while a notify method copies it;
     * adding the same listener twice keeps a single entry.
     */
    private final Set<PurchaseListener> purchaseListeners;

    private final SubscriptionChecker api;
    private final KioskConfig settings;
    private final AndroidStatusSource preferences;
    private final Gson gson;
    private final EntitlementManager entitlementManager;

    private final KioskListener analytics;
    /**
     * Bound to the main looper; runOnMainThread posts every listener notification through it.
     */
    private final Handler mainHandler;

    /**
     * Builds empty state, registers with the billing strategy and migrates legacy stored codes; no
     * grant exists until refresh is subscribed.
     */
    public PurchaseManager(final Context context, final KioskConfig settings,
                           final BillingServiceStrategy billingStrategy, final SubscriptionChecker api,
                           final AndroidStatusSource preferences, final EntitlementManager entitlementManager,
                           final de.psdev.asyncotto.EventBus eventBus, final KioskListener analytics) {
        this.settings = settings;
        this.billingStrategy = billingStrategy;
        this.api = api;
        this.preferences = preferences;
        this.entitlementManager = entitlementManager;
        this.analytics = analytics;
        // The same Gson instance writes the stored code set and reads it back, with the KioskCode
        // deserializer registered for reading.
        this.gson = new GsonBuilder().registerTypeAdapter(KioskCode.class, new KioskCode.CodeDeserializer()).create();
        this.mainHandler = new Handler(Looper.getMainLooper());

        this.grantsByProductId = new HashMap<>();
        this.purchasesByProductId = new HashMap<>();
        this.purchasesByStoreId = new HashMap<>();
        this.subscriptionsByCode = new HashMap<>();
        this.codesByProductId = new HashMap<>();
        this.productDetailsById = new HashMap<>();
        this.activeCodes = new HashSet<>();
        this.purchaseListeners = new CopyOnWriteArraySet<>();

        // Passes this as the listener, so billing results call back into onPurchased and
        // onPurchaseFailed.
        billingStrategy.init(context, this);

        // Runs during construction so the first read of stored codes already sees the migrated
        // set.
        migrateSubscriptionCodes();
    }

    /**
     * Returns a cold Completable: nothing happens until it is subscribed. It completes once the
     * local rebuild and all four backend checks finish; check errors are swallowed, so it still
     * completes when the backend is unreachable. Completion is delivered on the main thread, where
     * listeners get onSubscriptionsVerified.
     */
    @Override
    public Completable refresh(final Kiosk kiosk) {
        // Completable.create runs this block on the subscribing thread; an exception thrown here
        // ends the whole refresh with an error, since this source has no onErrorComplete.
        Completable refreshInfo = Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) {
                // Everything is cleared first, so grants from earlier purchases, codes or
                // entitlements vanish until the checks below add them back; access queries made in
                // between see no grants.
                grantsByProductId.clear();
                purchasesByProductId.clear();
                purchasesByStoreId.clear();
                subscriptionsByCode.clear();
                codesByProductId.clear();
                productDetailsById.clear();
                activeCodes.clear();

                // put all subscriptions into one map
                for (final Publication publication : kiosk.getPublications()) {
                    for (final Subscription subscription : publication.getSubscriptions()) {
                        // Keyed by getProductId(); two subscriptions with the same product id
                        // leave only the one seen last.
                        subscriptionsByCode.put(subscription.getProductId(), subscription);
                    }
                }

                // Resets the three flags to false before the loop and the checks below may set
                // them back to true.
                if (analytics != null) {
                    analytics.onStateChanged("HAS_ACTIVE_SUBSCRIPTION_CODE", false);
                    analytics.onStateChanged("HAS_ACTIVE_SUBSCRIPTION", false);
                    analytics.onStateChanged("HAS_ACTIVE_TRIAL", false);
                }

                // handle issues with in app purchases
                for (final Publication publication : kiosk.getPublications()) {
                    // A trial publication grants every one of its paid issues, whether or not the
                    // issue has a store product id.
                    final boolean isTrial = publication.isFreeConsumable();
                    for (final Issue issue : publication.getIssues()) {
                        if (issue.isPaid()) {
                            // Issues without a product id cannot be bought in the store and are
                            // left out of both purchase maps.
                            if (issue.hasProductId()) {
                                final String id = issue.getProductId();
                                // Several issues can share one product id; they are collected in
                                // one list so a single store purchase grants all of them in
                                // grantIssues.
                                if (!purchasesByProductId.containsKey(id)) {
                                    purchasesByProductId.put(id, new ArrayList<Issue>());
                                }
                                final List<Issue> map = purchasesByProductId.get(id);
                                map.add(issue);
                                if (!purchasesByStoreId.containsKey(id)) {
                                    purchasesByStoreId.put(id, new ArrayList<BaseEntity>());
                                }

                                final List<BaseEntity> purchases = purchasesByStoreId.get(id);
                                purchases.add(issue);
                            }
                            if (isTrial) {
                                // Keyed by the issue's external id, the same key getGrant looks
                                // up.
                                addGrant(issue.getExternalId(), PurchaseCancelState.INSTANCE);
                                if (analytics != null) {
                                    analytics.onStateChanged("HAS_ACTIVE_TRIAL", true);
                                }
                            }
                        }
                    }
                }


                // get remote state of issue purchases
                Flowable.fromIterable(purchasesByProductId.values()).flatMap(new Function<Iterable<Issue>, Publisher<Issue>>() {
                    @Override
                    public Publisher<Issue> apply(final Iterable<Issue> issues) throws Exception {
                        // Flattens the per-product lists; distinct() then drops an issue listed
                        // under more than one id, using Issue equality.
                        return Flowable.fromIterable(issues);
                    }
                }).distinct().toList().flatMapCompletable(issues -> fetchPriceInfo(issues).ignoreElements()).subscribeOn(Schedulers.computation()).subscribe();

                // Completes right away without waiting for the price fetch above, which runs
                // detached on the computation scheduler with nobody observing its result or error;
                // prices may arrive after refresh has completed.
                emitter.onComplete();
            }
        });

        // Logs a failed check before onErrorComplete turns it into completion.
        final Consumer<Throwable> logError = new Consumer<Throwable>() {
            @Override
            public void accept(final Throwable error) throws Exception {
                LOG.error("Error: {}", error.getMessage(), error);
            }
        };

        // The four checks run side by side. Each one's errors become completion, so one failing
        // source cannot stop the others; the login check's errors are dropped without being
        // logged.
        final Completable sendByPlatform = Completable.merge(Arrays.asList(
                verifySubscriptionCodes().doOnError(logError).onErrorComplete(),
                verifyStorePurchases().doOnError(logError).onErrorComplete(),
                entitlementManager.verifyLogin().ignoreElements().onErrorComplete(),
                verifyEntitlement().doOnError(logError).onErrorComplete()
        ));

        // refreshInfo is listed first and does its work synchronously when subscribed, so the maps
        // are cleared and rebuilt before the check sources are subscribed.
        return Completable.merge(Arrays.asList(refreshInfo, sendByPlatform))
                .observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
                    @Override
                    public void run() {
                        // Fires even when some check failed, because those errors were swallowed
                        // above.
                        notifySubscriptionsVerified();
                    }
                });
    }

    /**
     * Looks up by the item's external id, the key that trial grants and grantIssues use.
     */
    @Override
    public IssuePurchaseInfo getGrant(final ChannelItem productId) {
        return getGrantForProductId(productId.getExternalId());
    }

    /**
     * When several sources granted the same id, one marker is returned by fixed priority: Cancel,
     * Success, Loading, Idle, Error. For example the set {PurchaseErrorState, PurchaseIdleState}
     * yields PurchaseIdleState. Returns null when the id is unknown or its set was emptied by
     * removeGrant or clearGrants; callers treat null as no access.
     */
    public IssuePurchaseInfo getGrantForProductId(final String productId) {
        if (grantsByProductId.containsKey(productId)) {
            final Set<IssuePurchaseInfo> issuePurchases = grantsByProductId.get(productId);
            if (issuePurchases.contains(PurchaseCancelState.INSTANCE)) {
                return PurchaseCancelState.INSTANCE;
            }
            if (issuePurchases.contains(PurchaseSuccessState.INSTANCE)) {
                return PurchaseSuccessState.INSTANCE;
            }
            if (issuePurchases.contains(PurchaseLoadingState.INSTANCE)) {
                return PurchaseLoadingState.INSTANCE;
            }
            if (issuePurchases.contains(PurchaseIdleState.INSTANCE)) {
                return PurchaseIdleState.INSTANCE;
            }
            if (issuePurchases.contains(PurchaseErrorState.INSTANCE)) {
                return PurchaseErrorState.INSTANCE;
            }
        }
        return null;
    }

    /**
     * Free items always pass; a paid item needs a grant from any source.
     */
    @Override
    public boolean hasAccess(final ChannelItem product) {
        return !product.isPaid() || getGrant(product) != null;
    }

    /**
     * A locked item is hidden unless some grant exists for it, independent of isPaid.
     */
    @Override
    public boolean isVisible(final ChannelItem item) {
        return !item.isLocked() || getGrant(item) != null;
    }

    /**
     * A visible item counts when it is granted or can still be bought; for example an unlocked,
     * paid, ungranted item passes only if isPurchasable() is true.
     */
    @Override
    public boolean isAccessible(final ChannelItem item) {
        return isVisible(item) && (hasAccess(item) || item.isPurchasable());
    }

    @Override
    public boolean isPurchased(final ChannelItem item) {
        return hasAccess(item);
    }

    @Override
    public boolean isPlayable(final ChannelItem item) {
        return hasAccess(item);
    }

    /**
     * The exact negation of hasAccess, so free items never require a purchase.
     */
    @Override
    public boolean isPurchaseRequired(final ChannelItem item) {
        return !hasAccess(item);
    }

    /**
     * Only drops the listeners; grants and maps stay. Notifications already posted still reach the
     * listeners copied when they were sent.
     */
    @Override
    public void release() {
        purchaseListeners.clear();
    }

    /**
     * Checks key presence only, so ids from backend responses count, and so do subscription
     * product ids that sendReceipt or onPurchased marked active.
     */
    @Override
    public boolean isProductPurchased(final String productId) {
        return grantsByProductId.containsKey(productId) || activeCodes.contains(productId);
    }

    /**
     * Only an entitlement grant counts here; store purchases, codes or trials do not satisfy it.
     */
    @Override
    public boolean hasEntitlementAccess(final ChannelItem product) {
        return !product.isPaid() || hasEntitlementGrant(product);
    }

    @Override
    public void loadPrice(final BaseEntity entity, final PriceCallback cb) {
        loadPrices(Collections.singletonList(entity), cb);
    }

    /**
     * Entities that already carry a formatted price, or have no product id, are reported loaded at
     * once; the rest go out in one billing request with PurchaseKind.SUBSCRIPTION. If two pending
     * entities share a product id, the map keeps only the later one, so the earlier gets no
     * callback. The billing request is made even when nothing is pending.
     */
    public void loadPrices(final List<BaseEntity> entities, final PriceCallback cb) {
        final Map<String, BaseEntity> nonLoadedEntities = new HashMap<>();

        for (final BaseEntity entity : entities) {
            if (entity.hasProductId() && TextUtils.isEmpty(entity.getFormattedPrice())) {
                nonLoadedEntities.put(entity.getProductId(), entity);
            } else {
                cb.onPriceLoaded(entity);
            }
        }

        final List<String> productIds = new ArrayList<>(nonLoadedEntities.keySet());
        billingStrategy.getPrices(productIds, PurchaseKind.SUBSCRIPTION, new PricesListener() {
            @Override
            public void onPricesReceived(final Map<String, ProductDetails> details) {
                // Iterates the requested ids rather than the returned map, so an id the store did
                // not answer is reported through onPriceUnavailable.
                for (final String productId : productIds) {
                    final BaseEntity entity = nonLoadedEntities.get(productId);
                    final ProductDetails priceInfo = details.get(productId);
                    if (priceInfo == null) {
                        cb.onPriceUnavailable(entity);
                    } else {
                        // The entity is updated in place before the callback, so a later
                        // loadPrices call sees a non-empty formatted price and skips the store.
                        entity.setPrice(String.valueOf(priceInfo.getAmount()));
                        entity.setCurrency(priceInfo.getCurrency());
                        entity.setFormattedPrice(priceInfo.getFormattedPrice());
                        cb.onPriceLoaded(entity);
                    }
                }
            }
        });
    }

    /**
     * Deferred, so the billing request is made per subscription. Emits one pair per input entity,
     * in input order, with its ProductDetails or null when the store returned none, then
     * completes; entities with details are updated in place first. Duplicate product ids are sent
     * as they are, and each duplicate entity still gets its own pair.
     */
    @Override
    public Flowable<Pair<BaseEntity, ProductDetails>> fetchPriceInfo(final List<? extends BaseEntity> entities) {
        return Flowable.defer(new Callable<Publisher<? extends Pair<BaseEntity, ProductDetails>>>() {
            @Override
            public Publisher<? extends Pair<BaseEntity, ProductDetails>> call() throws Exception {
                return Flowable.fromIterable(entities).map(new Function<BaseEntity, String>() {
                    @Override
                    public String apply(final BaseEntity baseEntity) throws Exception {
                        return baseEntity.getProductId();
                    }
                }).toList().flatMapObservable(new Function<List<String>, Observable<Pair<BaseEntity, ProductDetails>>>() {
                    @Override
                    public Observable<Pair<BaseEntity, ProductDetails>> apply(final List<String> productIds) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<Pair<BaseEntity, ProductDetails>>() {
                            @Override
                            public void subscribe(final ObservableEmitter<Pair<BaseEntity, ProductDetails>> e) throws Exception {
                                // Completion depends entirely on the billing strategy calling
                                // onPricesReceived.
                                billingStrategy.getPrices(productIds, PurchaseKind.SUBSCRIPTION, new PricesListener() {
                                    @Override
                                    public void onPricesReceived(final Map<String, ProductDetails> infos) {
                                        for (final BaseEntity entity : entities) {
                                            final ProductDetails info = infos.get(entity.getProductId());

                                            if (info != null) {
                                                entity.setPrice(String.valueOf(info.getAmount()));
                                                entity.setCurrency(info.getCurrency());
                                                entity.setFormattedPrice(info.getFormattedPrice());
                                            }
                                            // info may be null here; the pair is still emitted so
                                            // callers can tell which entities lack a price.
                                            e.onNext(Pair.create(entity, info));
                                        }
                                        e.onComplete();
                                    }
                                });
                            }
                        });
                    }
                }).toFlowable(BackpressureStrategy.BUFFER);
            }
        });
    }

    /**
     * Empty ids are rejected with a warning. Otherwise the product details are fetched and cached
     * first, and only then does the store purchase flow start, so onPurchased can report the
     * price.
     */
    @Override
    public void startInAppPurchase(final Activity activity, final String productId) {
        if (TextUtils.isEmpty(productId)) {
            LOG.warn("Cannot start purchase flow for empty product id");
            return;
        }

        // Load the product details before the purchase flow is started
        billingStrategy.getPrice(productId, PurchaseKind.INAPP, new PricesListener() {
            @Override
            public void onPricesReceived(final Map<String, ProductDetails> details) {
                // If refresh clears this map before onPurchased runs, the analytics event falls
                // back to 0.0 and an empty currency.
                productDetailsById.putAll(details);
                billingStrategy.purchase(activity, productId);
            }
        });
    }

    /**
     * Same sequence as startInAppPurchase, with PurchaseKind.SUBSCRIPTION and the store's
     * subscribe flow.
     */
    @Override
    public void startSubscriptionPurchase(final Activity activity, final String productId) {
        LOG.debug("subscribe[activity={}, productId={}]", activity, productId);

        if (TextUtils.isEmpty(productId)) {
            LOG.warn("Cannot start subscribe flow for empty product id");
            return;
        }

        // Load the product details before the subscribe flow is started
        billingStrategy.getPrice(productId, PurchaseKind.SUBSCRIPTION, new PricesListener() {
            @Override
            public void onPricesReceived(final Map<String, ProductDetails> details) {
                productDetailsById.putAll(details);
                billingStrategy.subscribe(activity, productId);
            }
        });
    }

    /**
     * Hands the activity result to the billing strategy; outcomes reach this class through the
     * BillingListener callbacks.
     */
    @Override
    public void onBillingActivityResult(final int requestCode, final int resultCode, final Intent data) {
        LOG.debug("handleBillingResult[requestCode={}, resultCode={}, data={}]", requestCode, resultCode, data);
        billingStrategy.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void addPurchaseListener(final PurchaseListener purchaseListener) {
        purchaseListeners.add(purchaseListener);
    }

    @Override
    public void removePurchaseListener(final PurchaseListener purchaseListener) {
        purchaseListeners.remove(purchaseListener);
    }

    @Override
    public void activateSubscriptionCode(final KioskCode code) {
        // Wraps the single code in a one-element set for activateSubscriptionCodes.
        activateSubscriptionCodes(Collections.singleton(code));
    }

    /**
     * Fire and forget: runs the remote activation on the io scheduler and drops the result. Errors
     * are only logged here; the listeners were already told through the doOnError in
     * activateCodesRemote.
     */
    public void activateSubscriptionCodes(final Set<KioskCode> codes) {
        activateCodesRemote(codes).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Function<Throwable, Observable<SubscriptionCodeResult>>() {
                    @Override
                    public Observable<SubscriptionCodeResult> apply(final Throwable throwable) throws Exception {
                        LOG.warn("Failed to activate {} subscription code(s), e: {}", codes.size(), throwable.getMessage());
                        return Observable.empty();
                    }
                }).subscribe();
    }

    /**
     * Deferred, so the stored codes are read when subscribed. The new codes are merged with all
     * stored ones and the whole set is sent as one comma-joined receipt under the
     * "subscriptionCode" path; on success the stored set is rewritten with what the response
     * leaves valid.
     */
    @Override
    public Observable<SubscriptionCodeResult> activateCodesRemote(final Set<KioskCode> codes) {
        return Observable.defer(new Callable<Observable<SubscriptionCodeResult>>() {
            @Override
            public Observable<SubscriptionCodeResult> call() throws Exception {
                // A copy, so the caller's set is untouched; KioskCode equality decides which codes
                // count as duplicates.
                final Set<KioskCode> kioskCodes = new HashSet<>(codes);
                kioskCodes.addAll(getSubscriptionCodes());

                final List<String> codeStrings = Observable.fromIterable(kioskCodes)
                        .map(new Function<KioskCode, String>() {
                                 @Override
                                 public String apply(final KioskCode kioskCode) throws Exception {
                                     return kioskCode.getCode();
                                 }
                             }
                        ).toList().blockingGet();

                // For example stored {A} plus new {B} gives the receipt "A,B", in the HashSet's
                // iteration order.
                final String join = Joiner.on(',').join(codeStrings);
                final Map<String, String> data = new HashMap<>(1);
                data.put("receipt", join);

                final SubscriptionChecker.SubscriptionRequest request = new SubscriptionChecker.SubscriptionRequest(data, "subscriptionCode");

                return api.checkSubscriptionWithParams("subscriptionCode", request).toObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Function<Response<com.raltalor.purple.android.kiosk.purple.model.network.Subscription>, SubscriptionCodeResult>() {
                            @Override
                            public SubscriptionCodeResult apply(final Response<com.raltalor.purple.android.kiosk.purple.model.network.Subscription> result) throws Exception {
                                // Runs on the main thread because of the observeOn above. A
                                // response without a body skips both the invalid-code check and
                                // the grants.
                                final com.raltalor.purple.android.kiosk.purple.model.network.Subscription body = result.body();
                                // handle failed codes
                                if (body != null && null != body.getInvalidReceiptPart()) {
                                    // Splits the backend's comma-separated invalid part into
                                    // KioskCode values; removeAll and containsAll below depend on
                                    // KioskCode equality.
                                    final List<KioskCode> collect =
                                            (List<KioskCode>) Observable.fromIterable(Splitter.on(',').split(body.getInvalidReceiptPart())).map(new Function<String, KioskCode>() {
                                                @Override
                                                public KioskCode apply(final String s) throws Exception {
                                                    return new KioskCode(s);
                                                }
                                            }).toList().blockingGet();

                                    kioskCodes.removeAll(collect);
                                    // Fails only when every newly submitted code is invalid, and
                                    // then nothing is saved, so earlier stored codes survive. With
                                    // stored {A}, new {B} and invalid part "B", this branch
                                    // returns failure. If no new code was passed, containsAll is
                                    // true and any invalid part fails the call.
                                    if (collect.containsAll(codes)) {
                                        notifyInvalidSubscriptionCodes();
                                        return SubscriptionCodeResult.failure(new Exception("Invalid codes"));
                                    }
                                }
                                // Without the branch above firing, the set can only be empty when
                                // nothing was submitted or stored, because invalid codes that
                                // empty it would include every new one. The empty set is still
                                // saved, replacing the stored value.
                                if (kioskCodes.isEmpty()) {
                                    saveSubscriptionCodes(kioskCodes);

                                    notifyInvalidSubscriptionCodes();
                                    return SubscriptionCodeResult.failure(new Exception("Invalid codes"));
                                }
                                // handle codes -> products and set grants
                                if (body != null) {
                                    // Each listed issue gets the code marker PurchaseErrorState;
                                    // this path does not touch activeCodes or codesByProductId.
                                    for (final String productId : body.getAvailableIssues()) {
                                        addGrant(productId, PurchaseErrorState.INSTANCE);
                                    }
                                }

                                // send event to analytics
                                if (analytics != null) {
                                    for (final KioskCode code : codes) {
                                        analytics.onFirstEvent(new CodeActivatedEvent(code.getCode()));
                                    }
                                    // Based on the submitted codes only: true whenever at least
                                    // one new code was passed.
                                    analytics.onStateChanged("HAS_ACTIVE_SUBSCRIPTION_CODE", !codes.isEmpty());
                                }

                                // save and inform listener
                                saveSubscriptionCodes(kioskCodes);
                                // Listeners are notified after the save, so getSubscriptionCodes
                                // already returns the updated set.
                                notifySubscriptionCodesChanged();
                                return SubscriptionCodeResult.success();
                            }
                        }).doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(final Throwable throwable) throws Exception {
                                // A ForbiddenError is reported as invalid codes; any other failure
                                // as a generic code error. The error still reaches the subscriber
                                // afterwards.
                                if (throwable instanceof SubscriptionException.ForbiddenError) {
                                    notifyInvalidSubscriptionCodes();
                                } else {
                                    notifySubscriptionCodeError();
                                }
                            }
                        });
            }
        });

    }

    /**
     * Fire and forget like activateSubscriptionCodes; errors are logged and dropped.
     */
    @Override
    public void deactivateSubscriptionCode(final KioskCode code) {
        deactivateCodesRemote(Collections.singleton(code)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Function<Throwable, Observable<SubscriptionCodeResult>>() {
                    @Override
                    public Observable<SubscriptionCodeResult> apply(final Throwable throwable) throws Exception {
                        LOG.warn("Failed to deactivate subscription code, e: {}", throwable.getMessage());
                        return Observable.empty();
                    }
                }).subscribe();
    }

    /**
     * Deferred. Removes the given codes from the stored set and drops code grants, then either
     * notifies the change when no code is left or re-checks the remaining codes so their grants
     * return.
     */
    @Override
    public Observable<SubscriptionCodeResult> deactivateCodesRemote(final Set<KioskCode> codes) {
        return Observable.defer(new Callable<Observable<SubscriptionCodeResult>>() {
            @Override
            public Observable<SubscriptionCodeResult> call() throws Exception {
                // With nothing stored there is nothing to remove, so it succeeds without analytics
                // events or saving.
                if (!hasSubscriptionCodes()) {
                    return Observable.just(SubscriptionCodeResult.success());
                }

                final Set<KioskCode> newKioskCodes = getSubscriptionCodes();
                newKioskCodes.removeAll(codes);

                // iterate over the codes (products) and remove their grants
                final com.raltalor.purple.android.kiosk.purple.model.network.Subscription subscription = api.getCachedSubscription("subscriptionCode");
                // Every issue in the api's cached "subscriptionCode" response loses its code
                // marker, whichever code it came from; the re-check below restores what the
                // remaining codes still grant. Without a cached response no grant is removed.
                if (subscription != null) {
                    for (final String productId : subscription.getAvailableIssues()) {
                        removeGrant(productId, PurchaseErrorState.INSTANCE);
                    }
                }

                // send event to analytics
                if (analytics != null) {
                    for (final KioskCode code : codes) {
                        analytics.onFirstEvent(new CodeDeactivatedEvent(code.getCode()));
                    }
                }
                // now save the new codes
                saveSubscriptionCodes(newKioskCodes);

                // With codes left, verifySubscriptionCodes sends them again; it emits no items, so
                // defaultIfEmpty turns its completion into a success result. If neither print
                // subscriptions nor coupons are enabled it completes at once and the removed
                // grants stay removed. Its errors reach the subscriber.
                if (newKioskCodes.isEmpty()) {
                    notifySubscriptionCodesChanged();
                    return Observable.just(SubscriptionCodeResult.success());
                } else {
                    return verifySubscriptionCodes().<SubscriptionCodeResult>toObservable().defaultIfEmpty(SubscriptionCodeResult.success());
                }
            }
        });
    }

    /**
     * Parses the stored JSON on every call, so the returned set is separate from storage; changes
     * to it persist only through saveSubscriptionCodes. A missing or empty value yields a new
     * empty set.
     */
    @Override
    public Set<KioskCode> getSubscriptionCodes() {
        final String json = preferences.getString("kiosk_subscription_codes_sorted", null);
        if (!TextUtils.isEmpty(json)) {
            return (Set<KioskCode>) this.gson.fromJson(json, KioskCode.collectionType);
        }
        return new HashSet<>();
    }

    /**
     * Reads and parses preferences each time it is called.
     */
    public boolean hasSubscriptionCodes() {
        return !getSubscriptionCodes().isEmpty();
    }

    /**
     * An item can be linked to several product ids; the HashSet has no order, so when more than
     * one has a Subscription, which one is returned is not fixed. Returns null when no link or
     * matching subscription exists.
     */
    @Override
    public Subscription getSubscriptionFor(final ChannelItem item) {
        final Set<String> codes = this.codesByProductId.get(item.getExternalId());
        if (codes != null) {
            for (final String code : codes) {
                if (subscriptionsByCode.containsKey(code)) {
                    return subscriptionsByCode.get(code);
                }
            }
        }
        return null;
    }

    @Override
    public boolean isActiveCode(final String code) {
        return activeCodes.contains(code);
    }

    @Override
    public Subscription getSubscription(final String code) {
        return subscriptionsByCode.get(code);
    }

    /**
     * Returns the list refresh keeps, not a copy, or null for an unknown id.
     */
    @Override
    public List<Issue> getPurchases(final String string) {
        return purchasesByProductId.get(string);
    }

    /**
     * Runs regardless of the entitlement setting or login state and sends the current access
     * token. Success adds entitlement grants and notifies both the listeners and the callback,
     * which may be null; failures are split into forbidden and other errors for both as well.
     */
    @Override
    public void validateEntitlement(final PurchaseListener callback) {
        final Map<String, String> data = new HashMap<>();
        data.put("receipt", entitlementManager.getAccessToken());

        final SubscriptionChecker.SubscriptionRequest request = new SubscriptionChecker.SubscriptionRequest(data, "entitlement");

        api.checkSubscriptionWithParams("entitlement", request).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<com.raltalor.purple.android.kiosk.purple.model.network.Subscription>>() {
            @Override
            public void accept(final Response<com.raltalor.purple.android.kiosk.purple.model.network.Subscription> response) throws Exception {
                // Grants are only added here; an issue the response no longer lists keeps an
                // earlier entitlement grant until clearGrants or refresh.
                for (final String product : response.body().getAvailableIssues()) {
                    addGrant(product, PurchaseIdleState.INSTANCE);
                }
                notifyEntitlementVerified();
                if (callback != null) {
                    callback.onEntitlementVerified();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(final Throwable throwable) throws Exception {
                // Only ForbiddenError counts as forbidden; every other error, network failures
                // included, is reported as a plain entitlement error.
                if (throwable instanceof SubscriptionException.ForbiddenError) {
                    notifyEntitlementForbidden();
                    if (callback != null) {
                        callback.onEntitlementForbidden();
                    }
                } else {
                    notifyEntitlementError();
                    if (callback != null) {
                        callback.onEntitlementError();
                    }
                }
            }
        });
    }

    /**
     * Looks up by product.getId() and counts only the entitlement marker, compared by identity
     * with the shared PurchaseIdleState.INSTANCE.
     */
    public boolean hasEntitlementGrant(final ChannelItem product) {
        if (grantsByProductId.containsKey(product.getId())) {
            for (final IssuePurchaseInfo issuePurchase : grantsByProductId.get(product.getId())) {
                if (issuePurchase == PurchaseIdleState.INSTANCE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears all subscriptions granted by entitlements
     */
    @Override
    public void clearGrants() {
        // Keys stay with their remaining markers, so other sources' grants survive; for example
        // {PurchaseIdleState, PurchaseSuccessState} becomes {PurchaseSuccessState}.
        for (final Set<IssuePurchaseInfo> issuePurchaseInfos : grantsByProductId.values()) {
            issuePurchaseInfos.remove(PurchaseIdleState.INSTANCE);
        }
        notifyEntitlementGrantsCleared();
    }

    /**
     * Deferred, so settings and stored codes are read at subscription time. Sends all stored codes
     * as one comma-joined receipt through sendReceipt; the SubscriptionCode entity makes
     * sendReceipt grant PurchaseErrorState markers.
     */
    private Completable verifySubscriptionCodes() {

        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {

                // Completes at once when both code features are disabled or no code is stored.
                if ((settings.isPrintSubscriptionEnabled() || settings.isCouponsEnabled()) && hasSubscriptionCodes()) {
                    final Subscription subscription = new SubscriptionCode();
                    final List<String> codeList = Observable.fromIterable(getSubscriptionCodes())
                            .map(new Function<KioskCode, String>() {
                                @Override
                                public String apply(final KioskCode kioskCode) throws Exception {
                                    return kioskCode.getCode();
                                }
                            }).toList().blockingGet();

                    final String string = Joiner.on(',').join(codeList);
                    // The fixed id "subscriptionCode" becomes both the subscriptionsByCode key and
                    // the api path in sendReceipt.
                    subscription.setProductId("subscriptionCode");

                    final Map<String, String> data = new HashMap<>();
                    data.put("receipt", string);

                    final SubscriptionChecker.SubscriptionRequest value = new SubscriptionChecker.SubscriptionRequest(data, "subscriptionCode");
                    // fromSingle waits for the response and drops its value; the grants are added
                    // in sendReceipt's doOnSuccess.
                    return Completable.fromSingle(sendReceipt(subscription, value));
                }

                return Completable.complete();
            }
        });
    }

    /**
     * Overwrites the whole stored value; an empty set is written as an empty JSON array rather
     * than removed.
     */
    private void saveSubscriptionCodes(final Set<KioskCode> codes) {
        final String json = this.gson.toJson(codes);
        preferences.putString("kiosk_subscription_codes_sorted", json);
    }

    /**
     * Merges codes stored under three older keys into the single JSON set read by
     * getSubscriptionCodes, then removes the old keys. Returns early when none holds anything, so
     * after one run later calls do nothing.
     */
    void migrateSubscriptionCodes() {
        // single code
        final String oldSubscriptionCode = preferences.getString("subscription_code", null);
        // coupon codes
        final String oldCodesCoupon = preferences.getString("kiosk_coupon_codes", null);
        // subscription codes
        final String oldSubscriptionCodes = preferences.getString("kiosk_subscription_codes", null);

        final boolean hasSubCode = !TextUtils.isEmpty(oldSubscriptionCode);
        final boolean hasKeCodes = !TextUtils.isEmpty(oldCodesCoupon);
        final boolean hasMetadatas = !TextUtils.isEmpty(oldSubscriptionCodes);
        if (!hasSubCode && !hasKeCodes && !hasMetadatas) {
            return;
        }

        final Set<KioskCode> kioskCodes = new HashSet<>(4);
        if (hasSubCode) {
            kioskCodes.add(new KioskCode(oldSubscriptionCode));
        }
        // Each legacy set is parsed separately; a parse failure loses only that source, and the
        // others are still migrated.
        if (hasKeCodes) {
            try {
                final Set<String> codes = gson.fromJson(oldCodesCoupon, new TypeTokenProvider().getStringSetType());
                for (final String code : codes) {
                    kioskCodes.add(new KioskCode(code));
                }
            } catch (final Exception e) {
                LOG.warn("Error during migration of coupon codes: {}", e);
            }
        }
        if (hasMetadatas) {
            try {
                final Set<String> codes = gson.fromJson(oldSubscriptionCodes, new TypeTokenProvider().getStringSetType());
                for (final String code : codes) {
                    kioskCodes.add(new KioskCode(code));
                }
            } catch (final Exception e) {
                LOG.warn("Error during migration of subscription codes: {}", e);
            }
        }

        // The merged set replaces whatever is already under the new key rather than being added to
        // it. The old keys are removed even when parsing failed, so unreadable legacy data is
        // dropped.
        saveSubscriptionCodes(kioskCodes);
        preferences.remove("subscription_code");
        preferences.remove("kiosk_coupon_codes");
        preferences.remove("kiosk_subscription_codes");
    }

    /**
     * Completes at once unless entitlements are enabled and the user is logged in. The
     * EntitlementModel entity makes sendReceipt grant PurchaseIdleState markers for the issues the
     * backend lists for the access token.
     */
    private Completable verifyEntitlement() {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // Read on each subscription because of the defer, so logging in between refreshes
                // changes the outcome.
                if (!settings.isEntitlementEnabled() || !entitlementManager.isLoggedIn()) {
                    return Completable.complete();
                }
                final Subscription subscription = new EntitlementModel();
                final String string = entitlementManager.getAccessToken();

                subscription.setProductId("entitlement");

                final Map<String, String> data = new HashMap<>();
                data.put("receipt", string);

                final SubscriptionChecker.SubscriptionRequest value = new SubscriptionChecker.SubscriptionRequest(data, "entitlement");
                return Completable.fromSingle(sendReceipt(subscription, value));

            }
        });
    }

    /**
     * Verifies store subscriptions with the backend and grants single purchases
     *
     * @return Completable
     */
    private Completable verifyStorePurchases() {

        // Deferred, so the billing name and restorePurchases are read per subscription. The name
        // doubles as the request path for every subscription check. The result ends when both
        // branches end and fails on the first error in either.
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {

                final String requestPath = billingStrategy.getName();
                final Observable<RestoredPurchase> purchases = billingStrategy.restorePurchases().share();

                final Observable<Pair<String, Response<com.raltalor.purple.android.kiosk.purple.model.network.Subscription>>> subscriptions = purchases.filter(new Predicate<RestoredPurchase>() {
                            @Override
                            public boolean test(final RestoredPurchase iab) throws Exception {
                                return iab.getType() == PurchaseType.SUBSCRIPTION;
                            }
                        }).map(new Function<RestoredPurchase, String>() {
                            @Override
                            public String apply(final RestoredPurchase iab) throws Exception {
                                return iab.getProductId();
                            }
                        }).map(new Function<String, Pair<String, Map<String, String>>>() {
                            @Override
                            public Pair<String, Map<String, String>> apply(final String productId) throws Exception {
                                final Map<String, String> attributes = billingStrategy.getPurchaseData(productId);
                                return Pair.create(productId, attributes);
                            }
                        })
                        .filter(new Predicate<Pair<String, Map<String, String>>>() {
                            @Override
                            public boolean test(final Pair<String, Map<String, String>> pair) throws Exception {
                                // Subscriptions without purchase data are skipped, so they are
                                // never sent to the backend and get no grant.
                                return pair.second != null && !pair.second.isEmpty();
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Function<Pair<String, Map<String, String>>, Observable<Pair<String, Response<com.raltalor.purple.android.kiosk.purple.model.network.Subscription>>>>() {
                            // Runs on the io scheduler; flatMap subscribes to each restored
                            // subscription's check without waiting for the previous one.
                            @Override
                            public Observable<Pair<String, Response<com.raltalor.purple.android.kiosk.purple.model.network.Subscription>>> apply(final Pair<String, Map<String, String>> pair) throws Exception {

                                final String productId = pair.first;
                                final Map<String, String> attributes = pair.second;

                                // The product id is added to the purchase data map, which is then
                                // sent as the request body.
                                attributes.put("productId", productId);

                                // A bare Subscription; sendReceipt stores it in
                                // subscriptionsByCode under the product id in place of any entry
                                // refresh took from the kiosk, and grantTypeFor gives it
                                // PurchaseSuccessState.
                                final Subscription subscription = new Subscription();
                                subscription.setProductId(productId);
                                subscription.setSubscriptionId(productId);

                                final SubscriptionChecker.SubscriptionRequest request = new SubscriptionChecker.SubscriptionRequest(attributes, requestPath);
                                return sendReceipt(subscription, request).toObservable().map(new Function<Response<com.raltalor.purple.android.kiosk.purple.model.network.Subscription>, Pair<String, Response<com.raltalor.purple.android.kiosk.purple.model.network.Subscription>>>() {
                                    @Override
                                    public Pair<String, Response<com.raltalor.purple.android.kiosk.purple.model.network.Subscription>> apply(final Response<com.raltalor.purple.android.kiosk.purple.model.network.Subscription> subscriptionResponse) throws Exception {
                                        // Keeps the product id with the response; the pair only
                                        // drives completion.
                                        return Pair.create(productId, subscriptionResponse);
                                    }
                                });
                            }
                        });

                final Observable<RestoredPurchase> products = purchases.filter(new Predicate<RestoredPurchase>() {
                    @Override
                    public boolean test(final RestoredPurchase iab) throws Exception {
                        // Single purchases get no backend call: their issues receive
                        // PurchaseLoadingState straight from the restored data.
                        return iab.getType() == PurchaseType.SINGLE_PURCHASE;
                    }
                }).doOnNext(new Consumer<RestoredPurchase>() {
                    @Override
                    public void accept(final RestoredPurchase iab) throws Exception {
                        // grantIssues finds nothing for a product id that refresh did not put into
                        // purchasesByProductId.
                        grantIssues(iab.getProductId(), PurchaseLoadingState.INSTANCE);
                        if (analytics != null) {
                            analytics.onStateChanged("HAS_PURCHASED_ISSUE", true);
                        }
                    }
                });

                // Neither branch does anything until subscribed here; Completable.merge runs both
                // and fails on the first error, which refresh logs and swallows.
                return Completable.merge(Arrays.asList(
                        Completable.fromObservable(subscriptions),
                        Completable.fromObservable(products)
                ));

            }
        });
    }

    /**
     * Used by every backend check. The grant marker is chosen from the entity's class through
     * grantTypeFor, and the response decides active state, grants and issue-to-product links.
     */
    private Single<Response<com.raltalor.purple.android.kiosk.purple.model.network.Subscription>> sendReceipt(final Subscription subscription, final SubscriptionChecker.SubscriptionRequest value) {
        final String productId = subscription.getProductId();
        // Registered when this method is called, not when the Single is subscribed, and kept even
        // if the request fails.
        subscriptionsByCode.put(productId, subscription);

        return api.checkSubscriptionWithParams(productId, value).doOnSuccess(new Consumer<Response<com.raltalor.purple.android.kiosk.purple.model.network.Subscription>>() {
            @Override
            public void accept(final Response<com.raltalor.purple.android.kiosk.purple.model.network.Subscription> response) throws Exception {

                // A null body makes this consumer throw, which doOnSuccess turns into an error of
                // the returned Single.
                final com.raltalor.purple.android.kiosk.purple.model.network.Subscription body = response.body();
                final IssuePurchaseInfo issuePurchase = grantTypeFor(subscription);
                // activate code
                if (body.isActive()) {
                    activeCodes.add(productId);
                }
                // iterate over the codes (products), then confirm grant and inform the user about the app state
                for (final String code : body.getAvailableIssues()) {
                    // Each listed issue gets the marker and a link back to productId for
                    // getSubscriptionFor; markers from other sources are kept.
                    addGrant(code, issuePurchase);

                    if (!codesByProductId.containsKey(code)) {
                        codesByProductId.put(code, new HashSet<String>());
                    }
                    codesByProductId.get(code).add(productId);
                }

                if (analytics != null) {
                    // True when the response lists at least one issue. Each response overwrites
                    // the flag, so with several store subscriptions the last response to arrive
                    // decides HAS_ACTIVE_SUBSCRIPTION.
                    final boolean hasActiveEntities = !body.getAvailableIssues().isEmpty();
                    if (issuePurchase instanceof PurchaseErrorState) {
                        analytics.onStateChanged("HAS_ACTIVE_SUBSCRIPTION_CODE", hasActiveEntities);
                    } else if (issuePurchase instanceof PurchaseIdleState) {
                        // ignore entitlements here
                    } else {
                        analytics.onStateChanged("HAS_ACTIVE_SUBSCRIPTION", hasActiveEntities);
                    }
                }

                // The notification follows the source: store subscriptions report verification,
                // codes report a code change, entitlements report entitlement verification.
                if (issuePurchase instanceof PurchaseSuccessState) {
                    notifySubscriptionsVerified();
                } else if (issuePurchase instanceof PurchaseErrorState) {
                    notifySubscriptionCodesChanged();
                } else if (issuePurchase instanceof PurchaseIdleState) {
                    notifyEntitlementVerified();
                }
            }
        });
    }

    /**
     * Called by the billing strategy after a store purchase. In-app purchases are granted locally
     * at once; subscriptions are granted only after the backend confirms them. Any other kind is
     * ignored.
     */
    @Override
    public void onPurchased(final PurchaseResult purchase) {
        final String productId = purchase.getProductId();
        final PurchaseKind kind = purchase.getKind();

        switch (kind) {
            case INAPP:
                // Grants every issue refresh linked to this product id, then notifies listeners
                // with a null body before the analytics events.
                grantIssues(productId, PurchaseLoadingState.INSTANCE);
                notifyPurchaseCompleted(productId, (com.raltalor.purple.android.kiosk.purple.model.network.Subscription) null);

                final List<BaseEntity> entities = purchasesByStoreId.get(productId);
                if (entities != null) {
                    for (final BaseEntity purchaseEntity : entities) {
                        // Only Issue entries produce analytics events.
                        if (purchaseEntity instanceof Issue) {
                            final Issue issue = (Issue) purchaseEntity;

                            if (analytics != null) {
                                analytics.onFirstEvent(new IssuePurchasedEvent(issue));

                                final ProductDetails productDetails = productDetailsById.get(productId);
                                // Falls back to 0.0 and an empty currency when no details were
                                // cached, for example after refresh cleared the map.
                                final Double price = productDetails != null ? productDetails.getAmount() : Double.valueOf(0.0);
                                final String currency = productDetails != null ? productDetails.getCurrency() : "";
                                final String transactionId = purchase.getOrderId();
                                analytics.onFirstEvent(new IssuePurchaseEvent(issue, transactionId, price, currency));
                            }
                        }
                    }
                }
                break;

            case SUBSCRIPTION:
                // Uses api.checkSubscription with only the product id, whereas the restore path
                // sends purchase data through sendReceipt.
                final Single<Response<com.raltalor.purple.android.kiosk.purple.model.network.Subscription>> receipt =
                        api.checkSubscription(productId).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());

                receipt.subscribe(new Consumer<Response<com.raltalor.purple.android.kiosk.purple.model.network.Subscription>>() {
                    @Override
                    public void accept(final Response<com.raltalor.purple.android.kiosk.purple.model.network.Subscription> response) throws Exception {

                        final com.raltalor.purple.android.kiosk.purple.model.network.Subscription body = response.body();
                        final Subscription subscription = subscriptionsByCode.get(productId);
                        // Marked active as soon as any response arrives, even when the grants
                        // below are skipped.
                        activeCodes.add(productId);
                        // Without a Subscription in subscriptionsByCode or without a body, no
                        // grant is added and listeners hear neither completion nor failure.
                        if (subscription != null && body != null) {
                            // iterate over the codes (products), then confirm grant and inform the user about the app state
                            for (final String code : body.getAvailableIssues()) {

                                addGrant(code, PurchaseSuccessState.INSTANCE);

                                if (!codesByProductId.containsKey(code)) {
                                    codesByProductId.put(code, new HashSet<String>());
                                }
                                codesByProductId.get(code).add(productId);
                            }
                            notifyPurchaseCompleted(productId, body);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
                        // Both branches report FailureReason.UNKNOWN for the same product id, so a
                        // ForbiddenError is not told apart here.
                        if (throwable instanceof SubscriptionException.ForbiddenError) {
                            notifyPurchaseFailed(productId, BillingListener.FailureReason.UNKNOWN);
                        } else {
                            notifyPurchaseFailed(purchase.getProductId(), BillingListener.FailureReason.UNKNOWN);
                        }
                    }
                });

                // Runs right after subscribing, before the backend answers, so the start and
                // revenue events are sent even when the check later fails.
                final Subscription subscription = subscriptionsByCode.get(productId);
                if (subscription != null && analytics != null) {
                    analytics.onFirstEvent(new SubscriptionStartEvent(subscription));

                    final ProductDetails productDetails = productDetailsById.get(productId);
                    final Double price = productDetails != null ? productDetails.getAmount() : Double.valueOf(0.0);
                    final String currency = productDetails != null ? productDetails.getCurrency() : "";
                    analytics.onFirstEvent(new SubscriptionPurchaseEvent(subscription, purchase.getOrderId(), price, currency));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onPurchaseFailed(final String productId, final BillingListener.FailureReason reason) {
        // Only CANCELLED sends cancellation analytics, for every issue and the subscription linked
        // to the product id; every reason is passed on to the listeners.
        if (reason == BillingListener.FailureReason.CANCELLED) {
            final List<BaseEntity> entities = purchasesByStoreId.get(productId);
            if (null != entities) {
                for (final BaseEntity entity : entities) {
                    if (entity instanceof Issue) {
                        final Issue issue = (Issue) entity;
                        if (analytics != null) {
                            analytics.onFirstEvent(new IssueCancelledEvent(issue));
                        }
                    }
                }
            }

            final Subscription subscription = subscriptionsByCode.get(productId);
            if (null != subscription && analytics != null) {
                analytics.onFirstEvent(new SubscriptionCancelledEvent(subscription));
            }
        }

        notifyPurchaseFailed(productId, reason);
    }

    /**
     * Notifies the listeners about a completed purchase
     *
     * @param productId product id of issue or subscription
     * @param body      validation result, or null for in-app purchases
     */
    protected void notifyPurchaseCompleted(final String productId, final com.raltalor.purple.android.kiosk.purple.model.network.Subscription body) {
        // The listener set is copied on the calling thread and looped over later on the main
        // thread, so a listener added after this call misses the event and one removed after it
        // still gets it.
        final Set<PurchaseListener> listeners = new HashSet<>(purchaseListeners);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (final PurchaseListener listener : listeners) {
                    if (listener != null) {
                        listener.onPurchaseCompleted(productId, body);
                    }
                }
            }
        });
    }

    /**
     * Notifies the listeners about a failed purchase
     *
     * @param productId product id of issue or subscription
     * @param reason    reason why the failure occurred
     */
    protected void notifyPurchaseFailed(final String productId, final BillingListener.FailureReason reason) {
        final Set<PurchaseListener> listeners = new HashSet<>(purchaseListeners);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (final PurchaseListener listener : listeners) {
                    if (listener != null) {
                        listener.onPurchaseFailed(productId, reason);
                    }
                }
            }
        });
    }

    /**
     * Sent after refresh completes and after each store subscription check in sendReceipt, so
     * listeners can get it several times per refresh.
     */
    protected void notifySubscriptionsVerified() {
        final Set<PurchaseListener> listeners = new HashSet<>(purchaseListeners);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (final PurchaseListener listener : listeners) {
                    if (listener != null) {
                        listener.onSubscriptionsVerified();
                    }
                }
            }
        });
    }

    /**
     * Sent by code activation, code deactivation and sendReceipt's code checks.
     */
    protected void notifySubscriptionCodesChanged() {
        final Set<PurchaseListener> listeners = new HashSet<>(purchaseListeners);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (final PurchaseListener listener : listeners) {
                    if (listener != null) {
                        listener.onSubscriptionCodesChanged();
                    }
                }
            }
        });
    }

    /**
     * Sent when all new codes are rejected, when no code is left after activation, or on a
     * ForbiddenError during activation.
     */
    protected void notifyInvalidSubscriptionCodes() {
        final Set<PurchaseListener> listeners = new HashSet<>(purchaseListeners);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (final PurchaseListener listener : listeners) {
                    if (listener != null) {
                        listener.onInvalidSubscriptionCodes();
                    }
                }
            }
        });
    }

    /**
     * Sent for activation failures other than ForbiddenError.
     */
    protected void notifySubscriptionCodeError() {
        final Set<PurchaseListener> listeners = new HashSet<>(purchaseListeners);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (final PurchaseListener listener : listeners) {
                    if (listener != null) {
                        listener.onSubscriptionCodeError();
                    }
                }
            }
        });
    }

    /**
     * Sent by validateEntitlement and by sendReceipt for entitlement checks.
     */
    protected void notifyEntitlementVerified() {
        final Set<PurchaseListener> listeners = new HashSet<>(purchaseListeners);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (final PurchaseListener listener : listeners) {
                    if (listener != null) {
                        listener.onEntitlementVerified();
                    }
                }
            }
        });
    }

    /**
     * Sent only from validateEntitlement on a ForbiddenError.
     */
    protected void notifyEntitlementForbidden() {
        final Set<PurchaseListener> listeners = new HashSet<>(purchaseListeners);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (final PurchaseListener listener : listeners) {
                    if (listener != null) {
                        listener.onEntitlementForbidden();
                    }
                }
            }
        });
    }

    /**
     * Sent only from validateEntitlement for errors other than ForbiddenError.
     */
    protected void notifyEntitlementError() {
        final Set<PurchaseListener> listeners = new HashSet<>(purchaseListeners);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (final PurchaseListener listener : listeners) {
                    if (listener != null) {
                        listener.onEntitlementError();
                    }
                }
            }
        });
    }

    /**
     * Sent only by clearGrants.
     */
    protected void notifyEntitlementGrantsCleared() {
        final Set<PurchaseListener> listeners = new HashSet<>(purchaseListeners);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (final PurchaseListener listener : listeners) {
                    if (listener != null) {
                        listener.onEntitlementGrantsCleared();
                    }
                }
            }
        });
    }

    /**
     * Posts the runnable to the main thread
     *
     * @param runnable runnable to be run on the UI thread
     */
    protected void runOnMainThread(final Runnable runnable) {
        // Handler.post always queues the runnable, even when called on the main thread, so
        // listeners run after the current main-thread work instead of inside it.
        mainHandler.post(runnable);
    }

    /**
     * SubscriptionCode gives PurchaseErrorState, EntitlementModel gives PurchaseIdleState, and
     * anything else, such as the plain Subscription built for restored store subscriptions, gives
     * PurchaseSuccessState.
     */
    private IssuePurchaseInfo grantTypeFor(final Subscription subscription) {

        if (subscription instanceof SubscriptionCode) {
            return PurchaseErrorState.INSTANCE;
        } else if (subscription instanceof EntitlementModel) {
            return PurchaseIdleState.INSTANCE;
        }
        return PurchaseSuccessState.INSTANCE;
    }

    /**
     * Turns a store product id into the external ids of its issues; for an id refresh did not
     * register, nothing is granted.
     */
    private void grantIssues(final String productId, final IssuePurchaseInfo grant) {
        final List<Issue> issues = purchasesByProductId.get(productId);
        if (issues != null && !issues.isEmpty()) {
            for (final Issue issue : issues) {
                addGrant(issue.getExternalId(), grant);
            }
        }
    }

    /**
     * Creates the set on first use; adding a marker already present changes nothing.
     */
    void addGrant(final String key, final IssuePurchaseInfo grant) {
        if (!grantsByProductId.containsKey(key)) {
            grantsByProductId.put(key, new HashSet<IssuePurchaseInfo>());
        }
        grantsByProductId.get(key).add(grant);
    }

    /**
     * Leaves the key in place even when its set becomes empty; getGrantForProductId then returns
     * null for it.
     */
    private void removeGrant(final String productId, final IssuePurchaseInfo granted) {
        if (grantsByProductId.containsKey(productId)) {
            grantsByProductId.get(productId).remove(granted);
        }
    }

    /**
     * The setup result is not used; prices and purchases are requested without waiting for it.
     */
    @Override
    public void onSetupFinished(final boolean setupSuccess) {
    }

}
