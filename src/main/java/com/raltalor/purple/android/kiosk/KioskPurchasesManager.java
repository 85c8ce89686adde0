package com.raltalor.purple.android.kiosk;

import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.Pair;

import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.model.entity.BaseEntity;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Subscription;
import com.raltalor.purple.android.kiosk.subscriptions.SubscriptionCodeResult;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;
import java.util.Set;

/**
 * Grants access to kiosk items from purchases, subscriptions, codes and entitlements.
 */
public interface KioskPurchasesManager {

    /**
     * Rebuilds the grants for the items of the kiosk.
     */
    Completable refresh(Kiosk kiosk);

    boolean hasAccess(ChannelItem product);

    /** False for locked content that no grant unlocks. */
    boolean isVisible(ChannelItem item);

    /** True for a visible item that is granted or for sale. */
    boolean isAccessible(ChannelItem item);

    boolean isPurchased(ChannelItem item);

    /** True for content that opens now: granted or free. */
    boolean isPlayable(ChannelItem item);

    boolean isPurchaseRequired(ChannelItem item);

    /** True when a purchase of the product (a subscription) grants access. */
    boolean isProductPurchased(String productId);

    void clearGrants();

    IssuePurchaseInfo getGrant(ChannelItem product);

    boolean hasEntitlementAccess(ChannelItem product);

    void loadPrice(BaseEntity entity, PriceCallback cb);

    Flowable<Pair<BaseEntity, BillingServiceStrategy.ProductDetails>> fetchPriceInfo(List<? extends BaseEntity> entities);

    void startInAppPurchase(Activity activity, String productId);

    void startSubscriptionPurchase(Activity activity, String productId);

    void onBillingActivityResult(int requestCode, int resultCode, Intent data);

    void addPurchaseListener(PurchaseListener listener);

    void removePurchaseListener(PurchaseListener listener);

    /** Drops the purchase listeners when the kiosk screen goes away. */
    void release();

    void activateSubscriptionCode(KioskCode code);

    Observable<SubscriptionCodeResult> activateCodesRemote(Set<KioskCode> codes);

    void deactivateSubscriptionCode(KioskCode code);

    Observable<SubscriptionCodeResult> deactivateCodesRemote(Set<KioskCode> codes);

    Set<KioskCode> getSubscriptionCodes();

    Subscription getSubscriptionFor(ChannelItem item);

    boolean isActiveCode(String code);

    Subscription getSubscription(String code);

    List<Issue> getPurchases(String productId);

    void validateEntitlement(PurchaseListener callback);

    interface PriceCallback {

        void onPriceLoaded(BaseEntity entity);

        void onPriceUnavailable(BaseEntity entity);
    }

    /**
     * Told about purchases, subscription and code checks and entitlement grants.
     */
    interface PurchaseListener {

        void onPurchaseCompleted(String productId, com.raltalor.purple.android.kiosk.purple.model.network.Subscription result);

        void onPurchaseFailed(String productId, BillingServiceStrategy.BillingListener.FailureReason reason);

        void onSubscriptionsVerified();

        void onSubscriptionCodesChanged();

        void onInvalidSubscriptionCodes();

        void onSubscriptionCodeError();

        void onEntitlementVerified();

        void onEntitlementForbidden();

        void onEntitlementError();

        void onEntitlementGrantsCleared();
    }
}
