/*
 * Displays one issue for purchase. The arguments carry the issue id and a flag choosing the
 * display mode, the injected KioskManagerImpl loads the issue, and a KioskIssueInfoView renders it
 * above a child PaymentOptionsFragment. performInjection must run before onViewCreated, because
 * the stored component is reused there to inject the info view. Between onStart and onStop a bus
 * subscriber reloads the issue on every KioskPlaceholder event, and each start sends a
 * PurchaseViewEvent when a KioskListener exists. The nested IssueScrollAnimator maps the scroll
 * offset onto a set of animators that collapse the issue header as the content scrolls.
 */
package com.raltalor.purple.android.kiosk.purple.injection;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import com.squareup.otto.Subscribe;
import com.raltalor.purple.android.app.BackStackListener.ToolbarState;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.db.KioskStore;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.KioskIssueInfoView;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.KioskPlaceholder;
import com.raltalor.purple.android.kiosk.purple.PaymentOptionsFragment;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskBaseFragment;
import com.raltalor.purple.android.kiosk.purple.tracking.events.purchase.PurchaseViewEvent;
import com.raltalor.purple.android.kiosk.purple.util.ScreenUtils;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurchaseIssueFragment extends PurpleKioskBaseFragment  {

    private static final Logger LOG = LoggerFactory.getLogger(PurchaseIssueFragment.class);

    /**
     * Not assigned in this class; it must be set before onActivityCreated, because both loadIssue
     * and the tracking in onStart call it.
     */
    KioskManagerImpl purchaseController;

    KioskStore purchaseRepository;

    /**
     * Used only in onStart, to look up the optional tracking listener.
     */
    KioskContext kioskManager;

    private final PrintStatusSubscriber printStatusSubscriber = new PrintStatusSubscriber(this);

    protected KioskIssueInfoView issueInfoView;

    /**
     * Holds the loadIssue subscriptions; clearViews clears it so a pending load cannot call
     * displayIssue after issueInfoView has been set to null.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private NestedScrollView scroller;

    private PurpleKioskContextActivityComponent presenter;

    private View placeholderView;

    /**
     * Null until onActivityCreated reads it from the arguments.
     */
    private String issueId;

    /**
     * True selects DisplayMode.PURCHASE_SUBSCRIPTION in displayIssue, false selects PURCHASE.
     */
    private boolean hidePurchaseButton;

    private IssueScrollAnimator issueInfoAnimator;

    /**
     * Passes false, so the issue is shown in PURCHASE mode.
     */
    public static PurchaseIssueFragment newInstanceForIssue(Issue issue) {
        return newInstance(issue.getId(), false);
    }

    /**
     * The keys "issue_id" and "hidePurchaseButton" must match the ones read in onActivityCreated;
     * the boolean parameter ends up in the hidePurchaseButton field.
     */
    public static PurchaseIssueFragment newInstance(String issueId, boolean hideSubscriptionButton) {
        final PurchaseIssueFragment fragment = new PurchaseIssueFragment();
        Bundle args = new Bundle();
        args.putString("issue_id", issueId);
        args.putBoolean("hidePurchaseButton", hideSubscriptionButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent presenter) {
        this.presenter = presenter;
        this.presenter.inject(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_kiosk_purchase_issue, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scroller = (NestedScrollView) ViewUtils.findView(view, AppResources.id.scroller_purchase_options);
        issueInfoView = (KioskIssueInfoView) ViewUtils.findView(view, AppResources.id.kiosk_issue_info);
        presenter.inject(issueInfoView);
        placeholderView = ViewUtils.findView(view, AppResources.id.preview_issue_info_placeholder);
        // Created only after the three views are found, since its constructor attaches listeners
        // to the scroller and to the activity's content view.
        issueInfoAnimator = new IssueScrollAnimator(getActivity(), issueInfoView, placeholderView, scroller);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle arguments = getArguments();
        this.issueId = arguments.getString("issue_id");
        this.hidePurchaseButton = arguments.getBoolean("hidePurchaseButton");
        // On recreation the child FragmentManager restores the payment options fragment itself, so
        // it is added only on a fresh start; the findFragmentById check also prevents a second
        // copy in the same container.
        if (savedInstanceState == null) {
            final FragmentManager fragmentManager = getChildFragmentManager();
            if (fragmentManager.findFragmentById(AppResources.id.container_payment_options) == null) {
                fragmentManager
                        .beginTransaction()
                        .add(AppResources.id.container_payment_options, PaymentOptionsFragment.newInstance(this.issueId))
                        .commit();
            }
        }
        // Runs on every activity creation, including after a configuration change, so the info
        // view is filled again each time.
        loadIssue();
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.debug("onStart");
        // Events are received only while started; a KioskPlaceholder posted while stopped does not
        // trigger a reload.
        mEventBus.register(this.printStatusSubscriber);
        final KioskListener kioskTrackingService = kioskManager.getKioskListener();
        // The tracking listener is optional; without it no issue lookup is made here.
        if (kioskTrackingService != null) {
            // This lookup is separate from loadIssue and exists only for tracking; a failure is
            // just logged with the issue id.
            purchaseController.getIssue(issueId).subscribe(purchasableIssue -> kioskTrackingService.onFirstEvent(new PurchaseViewEvent(purchasableIssue)), throwable -> LOG.warn("Could not track purchase view: {}", this.issueId));
        }
    }

    @Override
    public void onStop() {
        mEventBus.unregister(this.printStatusSubscriber);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (issueInfoAnimator != null) {
            // The global layout listener sits on the activity's content view, which outlives this
            // fragment's views, so it is removed here or it would keep running against discarded
            // views.
            issueInfoAnimator.detach();
            issueInfoAnimator = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void clearViews() {
        // clear disposes the current subscriptions but leaves the container usable, so loadIssue
        // can add to it again after the views are recreated.
        disposables.clear();
        this.scroller = null;
        if (issueInfoView != null) {
            issueInfoView.unbind();
            issueInfoView = null;
        }
        placeholderView = null;
    }

    @Override
    public ToolbarState getToolbarState() {
        return new ToolbarState(true, false, false, null, true, false, true, false);
    }

    /**
     * The event payload is ignored; every event simply reloads the issue.
     */
    protected void onPrintAboStatusChanged(final KioskPlaceholder kioskPlaceholder) {
        LOG.debug("onPrintAboStatusChanged");
        loadIssue();
    }

    private void loadIssue() {
        // Each call adds another disposable to the container; a reload does not cancel an earlier
        // load still in progress.
        disposables.add(purchaseController.getIssue(issueId).subscribe(this::displayIssue, throwable -> LOG.warn("Could not update issue: {}", issueId, throwable)));
    }

    private void displayIssue(Issue purchasableIssue) {
        if (hidePurchaseButton) {
            issueInfoView.displayIssue(purchasableIssue, this, KioskIssueInfoView.DisplayMode.PURCHASE_SUBSCRIPTION);
        } else {
            issueInfoView.displayIssue(purchasableIssue, this, KioskIssueInfoView.DisplayMode.PURCHASE);
        }
    }

    @Override
    protected void saveState(@NonNull final Bundle outState) {

    }

    private static final class PrintStatusSubscriber {

        private final PurchaseIssueFragment fragment;

        PrintStatusSubscriber(final PurchaseIssueFragment fragment) {
            this.fragment = fragment;
        }


        @Subscribe
        public void onPrintAboStatusChanged(KioskPlaceholder kioskPlaceholder) {
            fragment.onPrintAboStatusChanged(kioskPlaceholder);
        }
    }

    /**
     * Its animators are never started; instead they are set to a play time derived from the
     * vertical scroll offset, so scrolling scrubs every header animation together. It listens to
     * scroll changes on the scroll view and to global layout on the activity content view, and
     * rebuilds the animators on each layout pass from current measurements.
     */
    private static class IssueScrollAnimator implements NestedScrollView.OnScrollChangeListener, ViewTreeObserver.OnGlobalLayoutListener {

        public static final LinearInterpolator INTERPOLATOR = new LinearInterpolator();
        private final KioskIssueInfoView issueInfoView;
        protected final Context context;
        private final List<ValueAnimator> animators;
        private final NestedScrollView scrollView;
        private final View contentView;
        /**
         * Reused by each onGlobalLayout call to receive the window's visible display frame.
         */
        private final Rect visibleFrame;
        private final View placeholderView;
        private final FragmentActivity activity;

        IssueScrollAnimator(final FragmentActivity activity, final KioskIssueInfoView infoView, final View placeholderView, final NestedScrollView scrollView) {
            this.activity = activity;
            this.context = infoView.getContext();
            this.issueInfoView = infoView;
            this.placeholderView = placeholderView;
            this.scrollView = scrollView;
            this.scrollView.setOnScrollChangeListener(this);

            animators = new ArrayList<>();
            visibleFrame = new Rect();
            contentView = this.activity.getWindow().getDecorView().findViewById(android.R.id.content);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onScrollChange(final NestedScrollView view, final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {
            updateAnimationProgress(scrollX, scrollY);
        }

        @Override
        public void onGlobalLayout() {
            contentView.getWindowVisibleDisplayFrame(visibleFrame);
            final int fullScreenHeight = contentView.getRootView().getHeight();
            final Point screenSize = ScreenUtils.getScreenSize(this.activity);
            // Worked example: root height 2000, visible bottom 150 and screen height 1800 give
            // 2000 - 150 - 1800 = 50 > 0, so the flag is true; any result of zero or less makes it
            // false.
            final boolean navBarUsed = (fullScreenHeight - visibleFrame.bottom - screenSize.y) > 0;
            if (navBarUsed) {
                // With the flag true, both views are hidden only when the scroll view is exactly
                // as tall as the info view; otherwise their visibility is left as it is.
                if (scrollView.getHeight() == issueInfoView.getHeight()) {
                    issueInfoView.setVisibility(View.GONE);
                    placeholderView.setVisibility(View.GONE);
                }
            } else {
                issueInfoView.setVisibility(View.VISIBLE);
                placeholderView.setVisibility(View.VISIBLE);
            }
            // Built after the visibility changes so offsets come from the latest measurements,
            // then set at once to the current scroll position.
            buildAnimations();
            refreshAnimations();
        }

        public void detach() {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        private void buildAnimations() {
            final View issueTitleTextView = issueInfoView.findViewById(AppResources.id.txt_issue_title);
            final View issueDescriptionTextView = issueInfoView.findViewById(AppResources.id.txt_issue_description);
            final View issueThumbContainerView = issueInfoView.findViewById(AppResources.id.container_issue_thumb);
            final View controlButtonsView = issueInfoView.findViewById(AppResources.id.btn_issue_control);
            final View ratioContainerView = issueInfoView.findViewById(AppResources.id.container_ratio);

            // Half of the info view's measured height, e.g. 600 px gives 300; the whole view
            // slides up by this amount at full progress, leaving its lower half visible.
            final float placeholderHeight = ((float) issueInfoView.getMeasuredHeight()) / 2;

            addAnimator(ObjectAnimator.ofFloat(issueInfoView, View.TRANSLATION_Y, 0, -placeholderHeight));

            // title
            final int paddingTop = issueInfoView.getPaddingTop();
            final float halfPlaceholderHeight = placeholderHeight / 2;
            // Puts the title's centre in the middle of the visible half, less the top padding.
            // Example: top 200, height 40, placeholderHeight 300, paddingTop 16 give -200 + 300 +
            // (150 - 20) - 16 = 214; after the parent's -300 slide the title's centre sits at 200
            // + 214 - 300 + 20 = 134, which is 150 - 16.
            final float titleOffsetY = -issueTitleTextView.getTop() + placeholderHeight + (halfPlaceholderHeight - issueTitleTextView.getMeasuredHeight() / 2f) - paddingTop;
            final float padding = ratioContainerView.getPaddingLeft();
            addAnimator(ObjectAnimator.ofFloat(issueTitleTextView, View.TRANSLATION_Y, 0, titleOffsetY));
            // Shifts the title horizontally so its left edge lines up with the ratio container's
            // left padding.
            addAnimator(ObjectAnimator.ofFloat(issueTitleTextView, View.TRANSLATION_X, 0, -issueTitleTextView.getLeft() + padding));

            // description
            addAnimator(ObjectAnimator.ofFloat(issueDescriptionTextView, View.ALPHA, 1, 0));
            // Moving down by placeholderHeight cancels the parent's upward slide, so the
            // description fades out in place on screen.
            addAnimator(ObjectAnimator.ofFloat(issueDescriptionTextView, View.TRANSLATION_Y, 0, placeholderHeight));
            addAnimator(ObjectAnimator.ofFloat(issueDescriptionTextView, View.TRANSLATION_X, 0, -issueDescriptionTextView.getLeft() + padding));

            // control button
            final float buttonOffsetY = -controlButtonsView.getTop() + placeholderHeight + (halfPlaceholderHeight - controlButtonsView.getMeasuredHeight() / 2f) - paddingTop;
            addAnimator(ObjectAnimator.ofFloat(controlButtonsView, View.TRANSLATION_Y, 0, buttonOffsetY));

            // cover
            addAnimator(ObjectAnimator.ofFloat(issueThumbContainerView, View.ALPHA, 1, 0));
            addAnimator(ObjectAnimator.ofFloat(issueThumbContainerView, View.SCALE_X, 1, 0.5f));
            addAnimator(ObjectAnimator.ofFloat(issueThumbContainerView, View.SCALE_Y, 1, 0.5f));
            // Pivot at the bottom-left corner, so the cover shrinks towards that corner as it
            // fades.
            issueThumbContainerView.setPivotX(0);
            issueThumbContainerView.setPivotY(issueThumbContainerView.getMeasuredHeight());
        }

        private void addAnimator(final ValueAnimator animator) {
            // Every animator lasts 1000 ms so that the play time from updateAnimationProgress, 0
            // to 1000, spans each animation fully.
            animator.setDuration(1000);
            animator.setInterpolator(INTERPOLATOR);
            animators.add(animator);
        }

        private void refreshAnimations() {
            updateAnimationProgress(scrollView.getScrollX(), scrollView.getScrollY());
        }

        private void updateAnimationProgress(final int x, final int y) {
            // Animations advance only when the content can scroll further than half the info
            // view's height; otherwise everything is held at time 0, the start values.
            if (scrollView.computeVerticalScrollRange() - scrollView.getHeight() > issueInfoView.getHeight() / 2) {
                // Progress is y over half the measured height, clamped to 0..1 and scaled to
                // milliseconds. Example: height 600 gives 300; y = 150 gives 0.5 and 500 ms, while
                // y = 450 clamps to 1000 ms.
                final long time = (long) (Math.min(1, Math.max(0, (float) y / (issueInfoView.getMeasuredHeight() / 2))) * 1000);
                setAnimationTime(time);
            } else {
                setAnimationTime(0);
            }
        }

        private void setAnimationTime(final long time) {
            for (final ValueAnimator animator : animators) {
                animator.setCurrentPlayTime(time);
            }
        }
    }
}
