/*
 * Holds one provision method that wires the four kiosk collaborators into a new
 * PurpleIssueContentUrlBuilder and exposes it only as IssueUriFactory. The module keeps no state,
 * so every call yields a distinct instance, and IssueContentUrlBuilderFactory calls it once per
 * get().
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;

/**
 * Module for {@link PurpleIssueContentUrlBuilder}.
 */
public final class PurpleIssueContentUrlBuilderModule {

	public final IssueUriFactory provideIssueContentUrlBuilder(final KioskPurchasesManager kioskPurchasesManager, final HttpConfig purpleManagerRequestUrlBuilder,
			final BillingServiceStrategy billingServiceStrategy, final EntitlementManager entitlementManager) {
		return new PurpleIssueContentUrlBuilder(kioskPurchasesManager, purpleManagerRequestUrlBuilder, billingServiceStrategy, entitlementManager);
	}

}
