// Stand-in for the pay-me library (com.github.jberkel.pay.me): an owned purchase.
package com.github.jberkel.pay.me.model;

public class Purchase {

    private final ItemType itemType;
    private final String sku;
    private final String orderId;
    private final String originalJson;
    private final String signature;

    /**
     * Unlike pay-me, which parses sku and order id from the JSON, this stub never reads it.
     */
    public Purchase(ItemType itemType, String sku, String orderId, String originalJson, String signature) {
        this.itemType = itemType;
        this.sku = sku;
        this.orderId = orderId;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
