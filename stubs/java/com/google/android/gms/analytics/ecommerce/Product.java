// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics-impl), not served here: a product.
package com.google.android.gms.analytics.ecommerce;

/**
 * Only stores its values; unlike Google Analytics, it builds no hit parameters from them.
 */
public class Product {
    private String id;
    private String name;
    private double price;
    private int quantity;

    public Product setId(String id) {
        this.id = id;
        return this;
    }

    public Product setName(String name) {
        this.name = name;
        return this;
    }

    public Product setPrice(double price) {
        this.price = price;
        return this;
    }

    public Product setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }
}
