// Stand-in for AWS Pinpoint (com.amazonaws:aws-android-sdk-pinpoint), not served here: builds a purchase event.
package com.amazonaws.mobileconnectors.pinpoint.analytics.monetization;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;

public class CustomMonetizationEventBuilder {
    private final AnalyticsClient client;
    private String productId;
    private String transactionId;
    private String currency;
    private double itemPrice;
    private double quantity;

    private CustomMonetizationEventBuilder(AnalyticsClient client) {
        this.client = client;
    }

    public static CustomMonetizationEventBuilder create(AnalyticsClient client) {
        return new CustomMonetizationEventBuilder(client);
    }

    public CustomMonetizationEventBuilder withProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public CustomMonetizationEventBuilder withTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    public CustomMonetizationEventBuilder withCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public CustomMonetizationEventBuilder withItemPrice(double itemPrice) {
        this.itemPrice = itemPrice;
        return this;
    }

    public CustomMonetizationEventBuilder withQuantity(double quantity) {
        this.quantity = quantity;
        return this;
    }

    /**
     * No field is checked here, while the library's build returns null when a required value is
     * missing.
     */
    public AnalyticsEvent build() {
        AnalyticsEvent event = client.createEvent("_monetization.purchase");
        event.addAttribute("_product_id", productId);
        event.addAttribute("_transaction_id", transactionId);
        event.addAttribute("_currency", currency);
        event.addAttribute("_item_price", String.valueOf(itemPrice));
        event.addAttribute("_quantity", String.valueOf(quantity));
        return event;
    }
}
