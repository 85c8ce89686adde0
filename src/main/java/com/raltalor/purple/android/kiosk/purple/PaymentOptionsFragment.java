/*
 * Fragment that shows payment choices by hosting up to three child fragments (entitlement,
 * subscriptions, codes) in fixed containers. Its kiosk config and manager are injected, and the
 * config decides whether the entitlement part appears. The optional issue id is passed in through
 * the arguments and handed on to the subscriptions and codes children.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment;
import com.raltalor.purple.android.kiosk.purple.subscriptions.SubscriptionsFragment;
import com.raltalor.purple.android.kiosk.purple.subscriptions.injection.CodesFragment;

public class PaymentOptionsFragment extends PurpleKioskBaseFragment implements FragmentChangeListener {

    KioskConfig presenter;

    KioskManager kioskManager;

    private ViewGroup entitlementContainer;

    public static PaymentOptionsFragment newInstance() {
        // Gives an arguments bundle with no issue id, so the children later receive null.
        return newInstance(null);
    }

    public static PaymentOptionsFragment newInstance(String issueId) {
        PaymentOptionsFragment fragment = new PaymentOptionsFragment();

        Bundle args = new Bundle();
        // A null id leaves the key out, so getString returns null rather than storing a null
        // entry.
        if (issueId != null) {
            args.putString("ARG_ISSUE_ID", issueId);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
	protected void performInjection(PurpleKioskContextActivityComponent component) {
    	component.inject(this);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_kiosk_payment_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so onActivityCreated can reveal the entitlement area after the views exist.
        entitlementContainer = (ViewGroup) ViewUtils.findView(view, AppResources.id.container_entitlement_fragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Child fragments survive recreation, so the existing ones are looked up first to avoid
        // adding them again.
        final FragmentManager fm = getChildFragmentManager();
        final Fragment entitlementFragment = fm.findFragmentById(AppResources.id.container_entitlement_fragment);
        final Fragment subscriptionsFragment = fm.findFragmentById(AppResources.id.container_subscriptions_fragment);
        final Fragment codesFragment = fm.findFragmentById(AppResources.id.container_subscription_codes_fragment);

        //check if the fragment should be visible
        final boolean entitlementEnabled = presenter.isEntitlementEnabled();
        final boolean entitlementHidden = presenter.isSubscriptionsEntitlementHidden();
        final boolean showEntitlement = entitlementEnabled && !entitlementHidden;
        // Example: enabled true, hidden false and no entitlement child gives true; if the
        // entitlement child already exists it gives false.
        final boolean showMissingEntitlement = showEntitlement && (entitlementFragment == null);

        // The transaction runs if the codes or subscriptions child is missing, or the entitlement
        // child is wanted but absent.
        if (codesFragment == null || subscriptionsFragment == null || showMissingEntitlement) {
            //create the fragments
            final FragmentTransaction tx = fm.beginTransaction();

            //only add entitlement fragment if it should be visible
            if (showEntitlement) {
                tx.add(AppResources.id.container_entitlement_fragment, EntitlementFragment.newInstance());
            }

            // Relies on the bundle set by newInstance; a fragment made some other way would have
            // no arguments here.
            String currentIssueId = getArguments().getString("ARG_ISSUE_ID");

            tx.add(AppResources.id.container_subscriptions_fragment, SubscriptionsFragment.newInstance(currentIssueId));
            tx.add(AppResources.id.container_subscription_codes_fragment, CodesFragment.newInstance(currentIssueId));
            tx.commit();
        }
        // The container is only ever made visible here, never hidden, so its starting visibility
        // comes from the layout.
        if (showEntitlement) {
            entitlementContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFragmentChanged(Fragment fragment, boolean visible) {
        // The fragment's view is null before its view is created, in which case nothing changes.
        final View view = fragment.getView();
        if (view != null) {
            ((View) view.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public BackStackListener.ToolbarState getToolbarState() {
        return null;
    }

    @Override
    protected void saveState(Bundle outState) {

    }

    @Override
    protected void clearViews() {

    }
}
