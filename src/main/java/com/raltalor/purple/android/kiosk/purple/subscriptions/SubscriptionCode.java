package com.raltalor.purple.android.kiosk.purple.subscriptions;

import com.raltalor.purple.android.kiosk.purple.model.entity.Subscription;

/**
 * The subscription that the user's subscription codes stand for.
 */
public class SubscriptionCode extends Subscription {
}
