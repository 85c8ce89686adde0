/*
 * Builds the content URI for a channel item by starting from its first content bundle's URL and
 * appending query parameters such as "receipt" and "providerType". The runtime type of the grant
 * from KioskPurchasesManager.getGrant selects which parameters are used: joined subscription
 * codes, subscription purchase data from the billing strategy, an entitlement access token,
 * product purchase data, or none. The four collaborators are fixed at construction, and buildUri
 * keeps no state between calls.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.net.Uri;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.commons.util.UrlUtils;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.IssuePurchaseInfo;
import com.raltalor.purple.android.kiosk.KioskCode;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.injection.PurchaseErrorState;
import com.raltalor.purple.android.kiosk.purple.injection.PurchaseSuccessState;
import com.raltalor.purple.android.kiosk.purple.injection.PurchaseIdleState;
import com.raltalor.purple.android.kiosk.purple.injection.PurchaseLoadingState;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Subscription;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurpleIssueContentUrlBuilder implements IssueUriFactory {

	private final KioskPurchasesManager kioskPurchasesManager;

	private final HttpConfig purpleManagerRequestUrlBuilder;

	private final BillingServiceStrategy billingServiceStrategy;

	private final EntitlementManager entitlementManager;

	public PurpleIssueContentUrlBuilder(final KioskPurchasesManager purchasesManager, final HttpConfig purpleManagerRequestUrlBuilder, final BillingServiceStrategy billingServiceStrategy,
			final EntitlementManager entitlementManager) {
		this.kioskPurchasesManager = purchasesManager;
		this.purpleManagerRequestUrlBuilder = purpleManagerRequestUrlBuilder;
		this.billingServiceStrategy = billingServiceStrategy;
		this.entitlementManager = entitlementManager;
	}

	@Override
	public Uri buildUri(final ChannelItem channelItem, final Issue issue) {
		// The builder starts from the URL of the item's content bundle. Only query parameters are
		// added below.
		final Uri.Builder builder = this.purpleManagerRequestUrlBuilder.newUrlBuilder(channelItem.getContentBundles().get(0).getUrl());
		Map<String, String> params;
		final IssuePurchaseInfo purchaseInfo = kioskPurchasesManager.getGrant(channelItem);
		// The instanceof tests run in order. A grant that matches none of them, including null,
		// reaches the final else, which leaves the bare bundle URL.
		if (purchaseInfo instanceof PurchaseErrorState) {
			// Maps each stored subscription code to its string form in iteration order.
			// blockingGet returns at once here, because fromIterable emits synchronously on the
			// calling thread.
			final List<String> purchasedCodes = io.reactivex.Observable.fromIterable(this.kioskPurchasesManager.getSubscriptionCodes()).map(KioskCode::getCode).toList().blockingGet();
			params = new HashMap<>();
			// Codes are comma-joined and then HTML-escaped, so the codes "X1" and "Y&2" become
			// "X1,Y&amp;2". With no codes the receipt is the empty string.
			params.put("receipt", TextUtils.htmlEncode(Joiner.on(',').join(purchasedCodes)));
			params.put("providerType", "subscriptionCode");
		} else if (purchaseInfo instanceof PurchaseSuccessState) {
			final Subscription sub = this.kioskPurchasesManager.getSubscriptionFor(channelItem);
			// A success grant with no subscription record is treated as inconsistent and aborts
			// the build instead of producing a URL.
			if (sub == null) {
				throw new IllegalStateException("issue is marked as bought via subscription but the subscription info is missing");
			}
			final String subscriptionId = sub.getSubscriptionId();
			// The next line writes into the returned map, so getPurchaseData must return a mutable
			// map. Any providerType it already holds is overwritten with the strategy name.
			params = this.billingServiceStrategy.getPurchaseData(subscriptionId);
			params.put("providerType", this.billingServiceStrategy.getName());
		} else if (purchaseInfo instanceof PurchaseIdleState) {
			params = new HashMap<>();
			params.put("providerType", "entitlement");
			// Unlike the subscription-code receipt, the access token is added without HTML
			// escaping.
			params.put("receipt", this.entitlementManager.getAccessToken());
		} else if (purchaseInfo instanceof PurchaseLoadingState) {
			// This branch adds no providerType. The receipt is keyed by the channel item's
			// product id, not a stored subscription.
			params = this.billingServiceStrategy.getPurchaseData(channelItem.getProductId());
		} else {
			params = new HashMap<>();
		}
		// For the maps created in this method, HashMap iteration decides the order of the appended
		// parameters, so no fixed order can be relied on.
		UrlUtils.appendParameters(builder, params);
		return builder.build();
	}

}
