/*
 * Decides whether an issue should show any purchase option, and returns true at the first source
 * found. It checks, in order: kiosk settings (entitlements that are not hidden, coupons, print
 * subscriptions), then the issue's own product id, and last the subscriptions of its publication.
 * It returns false only when every check fails.
 */
package com.raltalor.purple.android.app.purple.issues;

import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.raltalor.purple.android.kiosk.purple.model.entity.Subscription;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ChannelIssueKt {
    public static final boolean purchaseOptionsAvailable(Issue issue, KioskConfig kioskConfigurationManager) {
        boolean noProductId;
        Intrinsics.checkParameterIsNotNull(issue, "$receiver");
        Intrinsics.checkParameterIsNotNull(kioskConfigurationManager, "kioskConfigurationManager");
        // Entitlements count only when the subscriptions entitlement is not hidden.
        if (kioskConfigurationManager.isEntitlementEnabled() && !kioskConfigurationManager.isSubscriptionsEntitlementHidden()) {
            return true;
        }
        if (kioskConfigurationManager.isCouponsEnabled()) {
            return true;
        }
        if (kioskConfigurationManager.isPrintSubscriptionEnabled()) {
            return true;
        }
        CharSequence productId = issue.getProductId();
        // A null, empty or whitespace-only product id counts as missing; for example, "  " sets
        // noProductId to true.
        if (productId == null || StringsKt.isBlank(productId)) {
            noProductId = true;
        } else {
            noProductId = false;
        }
        if (!noProductId) {
            return true;
        }
        Publication publication = issue.getPublication();
        Intrinsics.checkExpressionValueIsNotNull(publication, "publication");
        List<Subscription> subscriptions = publication.getSubscriptions();
        Intrinsics.checkExpressionValueIsNotNull(subscriptions, "publication.subscriptions");
        Iterable iterable = subscriptions;
        boolean subscriptionAvailable = false;
        // An empty subscription list skips the loop and leaves the result false.
        if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
            Iterator it = iterable.iterator();
            // A subscription counts when the ids match or when it unlocks all content of its period
            while (true) {
                if (it.hasNext()) {
                    Subscription subscription = (Subscription) it.next();
                    Publication currentPublication = issue.getPublication();
                    Intrinsics.checkExpressionValueIsNotNull(currentPublication, "publication");
                    // This test does not depend on the subscription. If the publication's current
                    // issue id equals this issue's id, then the first subscription matches
                    // whatever its flags. Two null ids also count as equal. Otherwise a later one
                    // with the unlock flag is needed.
                    if (!Intrinsics.areEqual((Object) currentPublication.getCurrentIssueId(), (Object) issue.getId())) {
                        Intrinsics.checkExpressionValueIsNotNull(subscription, "subscription");
                        if (!subscription.isUnlocksAllContentDuringPeriod()) {
                            continue;
                        }
                    }
                    subscriptionAvailable = true;
                    break;
                } else {
                    // Every subscription was checked without a match.
                    subscriptionAvailable = false;
                    break;
                }
            }
        }
        if (subscriptionAvailable) {
            return true;
        }
        return false;
    }
}
