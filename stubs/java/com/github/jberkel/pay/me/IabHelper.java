// Stand-in for the pay-me library (com.github.jberkel.pay.me), which no registry serves. It answers
// unpaid: setup succeeds, prices come from its own table, no purchase is owned and every purchase flow
// ends unbought (USER_CANCELED). Only a test's own recordPurchase call adds an owned purchase.
package com.github.jberkel.pay.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.github.jberkel.pay.me.listener.OnIabPurchaseFinishedListener;
import com.github.jberkel.pay.me.listener.OnIabSetupFinishedListener;
import com.github.jberkel.pay.me.listener.QueryInventoryFinishedListener;
import com.github.jberkel.pay.me.model.Inventory;
import com.github.jberkel.pay.me.model.ItemType;
import com.github.jberkel.pay.me.model.Purchase;
import com.github.jberkel.pay.me.model.SkuDetails;
import com.github.jberkel.pay.me.validator.SignatureValidator;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

    private static final List<Purchase> RECORDED = new ArrayList<>();

    private final SignatureValidator validator;

    public IabHelper(Context context, SignatureValidator validator) {
        this.validator = validator;
    }

    /** Test hook: records an owned purchase of sku. */
    public static synchronized void recordPurchase(ItemType type, String sku, String orderId) {
        RECORDED.add(new Purchase(type, sku, orderId, "{\"productId\":\"" + sku + "\",\"orderId\":\"" + orderId + "\"}", "c2lnbmF0dXJl"));
    }

    /** Test hook: forgets the recorded purchases. */
    public static synchronized void clearPurchases() {
        RECORDED.clear();
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(Response.OK, "Setup successful."));
    }

    /**
     * Always false because no flow is ever started, while the library handles results that match
     * its pending request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void launchPurchaseFlow(Activity act, String sku, ItemType itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        listener.onIabPurchaseFinished(new IabResult(Response.USER_CANCELED, "User canceled."), null);
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * Runs synchronously and calls the listener on the caller's thread, unlike the library's
     * background query; subscription SKUs are ignored.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            for (Purchase p : RECORDED) {
                if (validator.validate(p.getOriginalJson(), p.getSignature())) {
                    inventory.addPurchase(p);
                }
            }
        }
        if (querySkuDetails && moreItemSkus != null) {
            for (String sku : moreItemSkus) {
                inventory.addSkuDetails(new SkuDetails(sku, "0,99 €", 990000L, "EUR"));
            }
        }
        listener.onQueryInventoryFinished(new IabResult(Response.OK, "Inventory refresh successful."), inventory);
    }
}
