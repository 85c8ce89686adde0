/*
 * Entitlement type with no members of its own, so it behaves exactly like Subscription.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.kiosk.purple.model.entity.Subscription;

public class EntitlementModel extends Subscription {
}
