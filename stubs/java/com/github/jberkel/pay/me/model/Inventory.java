// Stand-in for the pay-me library (com.github.jberkel.pay.me): owned purchases and product details.
package com.github.jberkel.pay.me.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> skuMap = new LinkedHashMap<>();
    private final List<Purchase> purchases = new ArrayList<>();

    public void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    public void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public Collection<SkuDetails> getSkuDetails() {
        return skuMap.values();
    }

    public List<Purchase> getAllPurchases() {
        return purchases;
    }
}
