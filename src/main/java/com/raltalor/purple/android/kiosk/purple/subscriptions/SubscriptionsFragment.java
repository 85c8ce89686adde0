/*
 * Shows the purchasable subscriptions as rows in a container. Without an issue id it lists those
 * of every publication; with one it lists those of that issue's publication whose offer matches
 * the issue or that unlock all content. onActivityCreated runs loadSubscriptions off the main
 * thread and drops hidden entries and repeated product ids. It sorts the rest by sort index, keeps
 * the sorted list in the subscriptions field and hands each item to addSubscriptionView on the
 * main thread. Each row is tagged with its product id, so the price, purchase, verification and
 * connectivity callbacks can find its buy button through updatePurchaseButton and relabel it. The
 * billing listener lives from onCreate to onDestroy, and the connectivity listener only from
 * onResume to onPause.
 */
package com.raltalor.purple.android.kiosk.purple.subscriptions;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.common.base.Optional;
import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.BaseFragment;
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.commons.util.DialogFragmentUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManagerListenerAdapter;
import com.raltalor.purple.android.kiosk.purple.BillingUnavailableDialogFragment;
import com.raltalor.purple.android.kiosk.purple.IconDrawable;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.KioskPlaceholder;
import com.raltalor.purple.android.kiosk.purple.KioskUtils;
import com.raltalor.purple.android.kiosk.purple.FragmentChangeListener;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskBaseFragment;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.model.entity.BaseEntity;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Subscription;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment which displays the available subscriptions, optionally only those of a single issue.
 */
public class SubscriptionsFragment extends PurpleKioskBaseFragment implements ConnectivityListener, KioskPurchasesManager.PriceCallback {

    private static final Logger LOG = LoggerFactory.getLogger(SubscriptionsFragment.class);

    /**
     * Bundle key for the optional issue id; when newInstance gets null the key is never written,
     * so getString in onCreate yields null and loadSubscriptions takes the all-publications path.
     */
    private static final String ARG_ISSUE_ID = "ISSUE_ID";

    /**
     * Catalogue source read by loadSubscriptions, once per subscription to the deferred pipeline.
     */
    KioskManagerImpl kioskStore;

    KioskPurchasesManager billingManager;

    /**
     * Used only to turn a subscription's thumbnail path into the full URL the icon request loads.
     */
    HttpConfig billingHelper;

    ConnectivityService connectivityMonitor;

    /**
     * Holds one row per subscription; set in onViewCreated and nulled in clearViews, which is why
     * updateButtonState and onPurchaseCompleted test it before touching rows.
     */
    ViewGroup container;

    private String issueId;

    /**
     * A single instance, so the object removed in onDestroy is the one added in onCreate.
     */
    private final BillingCallbacks billingListener = new BillingCallbacks();

    /**
     * Sorted copy written by the loading pipeline before its first row is added; it stays null
     * until then, so every reader checks for null first.
     */
    List<Subscription> subscriptions;

    /**
     * Holds the loading subscription; onDestroyView clears it so no row is added once the view is
     * gone, and clear leaves the composite usable if the view is created again.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    /**
     * A null issue id leaves the argument bundle empty, which later selects the list of all
     * publications.
     */
    public static Fragment newInstance(final String issueId) {
        SubscriptionsFragment fragment = new SubscriptionsFragment();
        Bundle arguments = new Bundle();
        if (issueId != null) {
            arguments.putString(ARG_ISSUE_ID, issueId);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Registered in onCreate rather than onResume, so purchase results still arrive while
        // paused; the matching removal is in onDestroy.
        billingManager.addPurchaseListener(billingListener);

        issueId = getArguments().getString(ARG_ISSUE_ID);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kiosk_subscriptions, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.container = (ViewGroup) ViewUtils.findView(view, R.id.container_subscriptions);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts from an empty container so rows from an earlier pass are not shown twice.
        container.removeAllViews();

        // distinct keeps the first entry per product id, and toSortedList gathers everything
        // before emitting, so no row appears until the source completes. Entries compare by sort
        // index, e.g. indices 3, 1 and 2 give the order 1, 2, 3. doOnNext stores a copy of the
        // sorted list before flatMap emits the items one by one, so findSubscription can see the
        // whole list by the time the rows are added.
        Observable<Subscription> obs = loadSubscriptions()
                .filter(subscription -> !subscription.isHidden())
                .distinct(BaseEntity::getProductId)
                .toSortedList((subscription, subscription2) -> Integer.valueOf(subscription.getSortIndex()).compareTo(subscription2.getSortIndex()))
                .toObservable()
                .doOnNext(subscriptions -> this.subscriptions = new ArrayList<>(subscriptions))
                .flatMap(Observable::fromIterable);

        // Loading runs on the io scheduler, but rows are views and are added on the main thread;
        // an error is only logged and leaves any rows already added in place.
        disposables.add(obs
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                this::addSubscriptionView,
                error -> LOG.warn("Could not add subscriptions: {}", error.getMessage(), error)
            ));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so connectivity changes relabel buttons only while
        // the fragment is resumed.
        connectivityMonitor.addListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                DialogFragmentUtils.navigateUp(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        connectivityMonitor.removeListener(this);

        super.onPause();
    }

    @Override
    protected void clearViews() {
        // After this, updateButtonState returns early until a new view sets the container again.
        container = null;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        billingManager.removePurchaseListener(billingListener);
        super.onDestroy();
    }

    @Override
    public BackStackListener.ToolbarState getToolbarState() {
        return null;
    }

    @Override
    protected void saveState(Bundle outState) {

    }

    /**
     * Passes the request to a parent that is a BaseFragment; without such a parent nothing
     * happens.
     */
    @Override
    public void getKiosk() {
        Fragment parent = getParentFragment();
        if (parent instanceof BaseFragment) {
            ((BaseFragment) parent).getKiosk();
        }
    }

    /**
     * Goes through updateButtonState, which ignores the price if the container is already gone.
     */
    @Override
    public void onPriceLoaded(final BaseEntity entity) {
        LOG.debug("onPriceAvailable[purchasableItem={}]", entity);

        if (entity instanceof Subscription) {
            updateButtonState(entity);
        }
    }

    /**
     * This path checks getView instead of the container before relabelling the row.
     */
    @Override
    public void onPriceUnavailable(final BaseEntity entity) {
        if (entity instanceof Subscription) {
            // view not yet initialized
            if (getView() == null) {
                return;
            }
            updatePurchaseButton(entity);
        }
    }

    /**
     * Listener registered with the purchases manager for this fragment's whole lifetime.
     */
    private class BillingCallbacks extends KioskPurchasesManagerListenerAdapter {

        @Override
        public void onPurchaseCompleted(final String productId, final com.raltalor.purple.android.kiosk.purple.model.network.Subscription purchase) {
            // The callback carries a network model, so the catalogue entity is looked up by
            // product id; the row is relabelled only if both the view and that entity exist.
            Subscription auxSubscription = billingManager.getSubscription(productId);
            if (container != null && auxSubscription != null) {
                updatePurchaseButton(auxSubscription);
            }
        }

        @Override
        public void onPurchaseFailed(final String productId, final BillingServiceStrategy.BillingListener.FailureReason reason) {
            LOG.warn("onPurchaseFailure[productId={}, reason={}]", productId, reason);

            // Only BILLING_UNAVAILABLE opens a dialog, and only for a product id the manager
            // knows; any other reason is just logged.
            if (reason == BillingServiceStrategy.BillingListener.FailureReason.BILLING_UNAVAILABLE) {
                final Subscription subscription = billingManager.getSubscription(productId);
                if (subscription != null) {
                    LOG.warn("Could not buy subscription {}", subscription);

                    DialogFragmentUtils.showDialog(
                            getChildFragmentManager(),
                            BillingUnavailableDialogFragment.TAG,
                            BillingUnavailableDialogFragment::newInstance
                    );

                }
            }
        }

        /**
         * After verification every listed row is relabelled so that active subscriptions show
         * their active state; the event is posted even when the list has not loaded yet.
         */
        @Override
        public void onSubscriptionsVerified() {
            if (subscriptions != null) {
                for (Subscription subscription : subscriptions) {
                    updateButtonState(subscription);
                }
            }
            mEventBus.post(new KioskPlaceholder());
        }
    }


    /**
     * Both connectivity callbacks redo every button, because a button's enabled state depends on
     * isConnected.
     */
    @Override
    public void onConnectivityChanged(final NetworkType type) {
        refreshAllButtons();
    }

    @Override
    public void onDisconnected() {
        refreshAllButtons();
    }

    /**
     * defer reads issueId and the store only when the pipeline is subscribed, on the io scheduler
     * chosen in onActivityCreated.
     */
    private Observable<Subscription> loadSubscriptions() {
        return Observable.defer(() -> {

            Observable<Subscription> subscriptions;
            // findIssueById may return null, so its result is wrapped in an Optional and empty
            // results are dropped. take(1) then keeps the first kiosk emission that contains the
            // issue and ends the stream. A subscription stays if its offer id equals the issue id,
            // e.g. offer "42" for issue "42"; one with another offer stays only if it unlocks all
            // content during its period.
            if (!TextUtils.isEmpty(issueId)) {
                subscriptions = kioskStore.getKiosk()
                    .flatMap(kiosk -> Observable.just(Optional.fromNullable(KioskUtils.findIssueById(kiosk, issueId))))
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .take(1)
                    .filter(entity -> entity instanceof Issue)
                    .map(issue -> (Issue) issue)
                    .flatMap(issue -> Observable.fromIterable(issue.getPublication().getSubscriptions()))
                    .filter(subscription -> issueId.equals(subscription.getOffer().getId()) || subscription.isUnlocksAllContentDuringPeriod());
            } else {
                // Without an issue, every publication's subscriptions are merged; only visible
                // ones are kept, and a product offered by several publications is kept once.
                subscriptions = kioskStore.getKiosk()
                    .flatMap(kiosk -> Observable.fromIterable(kiosk.getPublications()))
                    .flatMap(publication -> Observable.fromIterable(publication.getSubscriptions()))
                    .filter(BaseEntity::isVisible)
                    .distinct(BaseEntity::getProductId);
            }

            return subscriptions;
        });
    }

    /**
     * Called once per subscription in sort order. Each call tells a FragmentChangeListener parent
     * that this fragment has content, then inflates a row whose tag is the product id that
     * updatePurchaseButton later finds with findViewWithTag.
     */
    View addSubscriptionView(final Subscription subscription) {
        container.setVisibility(View.VISIBLE);

        Fragment parent = getParentFragment();
        if (parent instanceof FragmentChangeListener) {
            ((FragmentChangeListener) parent).onFragmentChanged(this, true);
        }

        String title = subscription.getDisplayName();
        String description = subscription.getDescription();
        LOG.debug("addSubscriptionView for {} / {}", title, description);

        View subscriptionView = LayoutInflater.from(getActivity()).inflate(R.layout.inc_kiosk_subscription, container, false);

        ImageView icon = (ImageView) ViewUtils.findView(subscriptionView, R.id.img_subscription_icon);
        TextView titleView = (TextView) ViewUtils.findView(subscriptionView, R.id.txt_subscription_title);
        TextView descriptionView = ((TextView) ViewUtils.findView(subscriptionView, R.id.txt_subscription_description));
        Button buyButton = (Button) ViewUtils.findView(subscriptionView, R.id.btn_subscription_purchase);
        // The purchase result comes back through BillingCallbacks, not through this listener.
        buyButton.setOnClickListener(v -> billingManager.startSubscriptionPurchase(getActivity(), subscription.getProductId()));
        subscriptionView.setTag(subscription.getProductId());

        // The icon view is optional in the row layout. Without a thumbnail URL the drawn
        // placeholder is shown directly; otherwise Glide shows the same placeholder while loading,
        // on error and for a null model.
        if (icon != null) {
            String iconUrl = subscription.getThumbnailUrl();
            IconDrawable placeholder = createIconDrawable(subscription);
            if (TextUtils.isEmpty(iconUrl)) {
                icon.setImageDrawable(placeholder);
            } else {
                final String imageUrl = billingHelper.newUrlBuilder(iconUrl)
                    .build()
                    .toString();

                Glide.with(this)
                    .asDrawable()
                    .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(placeholder)
                    .error(placeholder)
                    .fallback(placeholder))
                    .load(imageUrl)
                    .into(icon);
            }
        }


        titleView.setText(title);

        if (descriptionView != null) {
            descriptionView.setText(description);
        }

        // The button starts with the loading label and is enabled only when connected. The row is
        // added before loadPrice so that a price callback, which may replace this label, can find
        // it by tag.
        buyButton.setText(R.string.loading);
        buyButton.setEnabled(connectivityMonitor.isConnected());

        container.addView(subscriptionView);
        billingManager.loadPrice(subscription, this);
        return subscriptionView;
    }

    /**
     * Builds the fallback icon from two resource colours and the share of a year the
     * subscription's period covers.
     */
    private IconDrawable createIconDrawable(final Subscription subscription) {
        Context context = getContext();
        int backgroundColor = ContextCompat.getColor(context, R.color.kiosk_subscription_icon_background_color);
        int foregroundColor = ContextCompat.getColor(context, R.color.kiosk_subscription_icon_foreground_color);
        float fraction = subscription.getPeriod().getFractionOfYear();
        IconDrawable drawable = new IconDrawable(backgroundColor, foregroundColor, fraction);
        return drawable;
    }

    /**
     * Relabels every listed subscription and skips null entries; it does nothing before the list
     * has loaded.
     */
    private void refreshAllButtons() {
        if (subscriptions != null) {
            for (Subscription subscription : subscriptions) {
                if (subscription != null) {
                    updatePurchaseButton(subscription);
                }
            }
        }
    }

    /**
     * Guards on the container so late callbacks after clearViews do nothing.
     */
    void updateButtonState(final BaseEntity purchasableItem) {
        LOG.debug("updateButtonState[purchasableItem={}]", purchasableItem);

        if (container == null) {
            return;
        }

        updatePurchaseButton(purchasableItem);
    }

    /**
     * Relabels the row tagged with this product id; isAdded is checked first because getString and
     * getResources need the fragment to be attached. An item without a row, e.g. one filtered out
     * as hidden, is ignored. The button is enabled only when the code is not active and the device
     * is connected.
     */
    void updatePurchaseButton(final BaseEntity purchasableItem) {

        if (!isAdded()) {
            return;
        }

        String itemId = purchasableItem.getProductId();
        final View subscriptionView = container.findViewWithTag(itemId);
        if (subscriptionView == null) {
            return;
        }
        final Button buyButton = (Button) subscriptionView.findViewById(R.id.btn_subscription_purchase);

        boolean isActive = billingManager.isActiveCode(itemId);

        buyButton.setEnabled(!isActive && connectivityMonitor.isConnected());
        if (isActive) {
            buyButton.setText(R.string.subscription_active);
            buyButton.setBackgroundResource(R.drawable.btn_kiosk_subscriptions_active);
        } else {
            String name = purchasableItem.getName();

            String text;
            // The period comes from the listed subscription, not from the passed entity. For a
            // plural label the count appears twice: for THREE_MONTHS, getQuantityString gets
            // quantity 3 to pick the plural form, then 3 and the name as format arguments. An
            // unlisted or unpurchasable item, or a period without a case, gets the plain purchase
            // label.
            final Subscription subscription = findSubscription(itemId);
            boolean found = subscription != null;
            if (!found || !purchasableItem.isPurchasable()) {
                text = getString(R.string.purchase);
            } else {
                switch (subscription.getPeriod()) {
                    case SEVEN_DAYS:
                        text = getString(R.string.purchase_subscription_one_week, name);
                        break;
                    case ONE_MONTH:
                        text = getResources().getQuantityString(R.plurals.purchase_subscription_months, 1, 1, name);
                        break;
                    case TWO_MONTHS:
                        text = getResources().getQuantityString(R.plurals.purchase_subscription_months, 2, 2, name);
                        break;
                    case THREE_MONTHS:
                        text = getResources().getQuantityString(R.plurals.purchase_subscription_months, 3, 3, name);
                        break;
                    case SIX_MONTHS:
                        text = getResources().getQuantityString(R.plurals.purchase_subscription_months, 6, 6, name);
                        break;
                    case ONE_YEAR:
                        text = getString(R.string.purchase_subscription_one_year, name);
                        break;
                    default:
                        text = getString(R.string.purchase);
                }
            }
            buyButton.setText(text);
            buyButton.setBackgroundResource(R.drawable.btn_kiosk);
        }
    }

    /**
     * Linear search by product id over the loaded list; returns null while the list is unloaded or
     * when nothing matches.
     */
    private Subscription findSubscription(String productId) {
        if(subscriptions != null) for(Subscription subscription : subscriptions) {
            if(productId.equals(subscription.getProductId())) {
                return subscription;
            }
        }

        return null;
    }


}
