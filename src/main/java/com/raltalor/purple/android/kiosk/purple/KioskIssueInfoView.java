/*
 * A list-item view that renders one kiosk issue (thumbnail, title, publication name, a templated
 * description, a status ribbon, a download progress bar, and action, delete and subscribe buttons)
 * and keeps them in step with the issue's download and purchase state. After inflation it looks up
 * its child views, and on the first layout it builds the animators that split the row between the
 * action and delete buttons. Callers then use bind or displayIssue, which inject dependencies,
 * register this view with the settings, purchases and connectivity services, and render. The
 * listener callbacks end in updateUi, which reads the IssueState from KioskSettings and updates
 * the progress bar, ribbon, button text, colors, enabled flag and button layout. Clicks are
 * dispatched by view id and state to open, download, cancel, update, delete or purchase flows, and
 * unbind undoes the registrations and drops the issue.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.issues.ChannelIssueKt;
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.graphics.DrawableTintHelper;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.commons.util.DeviceUtils;
import com.raltalor.purple.android.commons.util.DialogFragmentUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.DownloadException;
import com.raltalor.purple.android.content.ExtractionException;
import com.raltalor.purple.android.content.ForbiddenException;
import com.raltalor.purple.android.content.NotEnoughFreeSpaceException;
import com.raltalor.purple.android.content.UnauthorizedException;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.injection.PurchaseIdleState;
import com.raltalor.purple.android.kiosk.purple.model.entity.BaseEntity;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.PreviewIssue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Property2;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.raltalor.purple.android.kiosk.purple.model.network.Subscription;
import com.raltalor.purple.android.kiosk.purple.preview.KioskIssuePreviewActivity;
import com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk.IssueOpenedEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own listener for activity lifecycle, clicks, connectivity, content-package progress,
 * purchase and price callbacks, so one instance both receives and renders every state change for
 * the bound issue.
 */
public class KioskIssueInfoView extends PercentRelativeLayout implements Application.ActivityLifecycleCallbacks,
		View.OnClickListener, ConnectivityListener, ContentManagerListener, KioskPurchasesManager.PurchaseListener, KioskPurchasesManager.PriceCallback {

	private static final Logger LOG = LoggerFactory.getLogger(KioskIssueInfoView.class);

	/**
	 * onDeleteIssueClicked offers the delete dialog only when the issue or its preview issue is in
	 * one of these states; startButtonAnimation reveals the delete button for the same four
	 * states.
	 */
	private static final EnumSet<IssueState> deletableStates = EnumSet.of(IssueState.CURRENT, IssueState.OUTDATED,
	        IssueState.DOWNLOAD_CANCELLED, IssueState.DOWNLOAD_FAILED);

	/**
	 * Used by updateButtonEnabled: while the preview issue is in either state, the action button
	 * is disabled whatever the issue's own state.
	 */
	private static final EnumSet<IssueState> downloadingStates = EnumSet.of(IssueState.DOWNLOADING, IssueState.POST_PROCESSING);

	/**
	 * Shared animator properties for a view's layout-param width and right margin; they hold no
	 * per-view state, so one static instance serves every view.
	 */
	private static final WidthProperty WIDTH_PROPERTY = new WidthProperty();

	private static final RightMarginProperty RIGHT_MARGIN_PROPERTY = new RightMarginProperty();

	/**
	 * Injected fields stay null until displayIssue injects them through the fragment's component;
	 * unbind null-checks them because it can run before any injection happened.
	 */
	@Inject
	KioskManagerImpl kioskManager;

	@Inject
	ConnectivityService connectivityService;

	@Inject
	KioskSettings kioskSettings;

	@Inject
	HttpConfig httpConfig;

	@Inject
	KioskConfig kioskConfig;

	@Inject
	KioskPurchasesManager kioskPurchasesManager;

	@Inject
	ActionUrlManager actionUrlManager;

	@Inject
	KioskFragmentFactory kioskFragmentFactory;

	@Inject
	EntitlementManager entitlementManager;

	@Inject
	KioskContext kioskContext;

	/**
	 * Created on each displayIssue from the bound fragment, so thumbnail loads follow that
	 * fragment's lifecycle; unbind uses it to clear the request on thumbnailView.
	 */
	private RequestManager glideRequestManager;

	/**
	 * Holds the description and thumbnail-URL subscriptions; unbind clears them so results
	 * arriving after unbind are not delivered to the views.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();

	ImageView thumbnailView;

	TextView descriptionView;

	private TextView titleView;

	private TextView publicationNameView;

	private ProgressBar progressBar;

	private View thumbContainer;

	private Button actionButton;

	private ImageButton deleteButton;

	private View subscribeButton;

	/**
	 * Optional; when set and shouldConfirmDownload returns true, downloads and updates are handed
	 * to confirmDownload instead of being posted directly.
	 */
	private DownloadConfirmationCallback downloadConfirmationCallback;

	/**
	 * True while this view's own activity is paused; download and extraction error dialogs are not
	 * shown while it is set.
	 */
	private boolean paused;

	/**
	 * The bound issue; null before the first displayIssue and after unbind, and both updateUi and
	 * onClick return early while it is null.
	 */
	Issue issue;

	private Fragment fragment;

	/**
	 * Set by displayIssue (bind always passes KIOSK); decides button visibility, labels, colors
	 * and which flow a click starts.
	 */
	private DisplayMode displayMode;

	/**
	 * These four sizes are captured once in prepareButtonAnimators and written back into the
	 * animators by applyAnimatorValues before each layout switch.
	 */
	private int buttonMarginRight;

	private int deleteButtonMinWidth;

	private int containerWidth;

	private int issueButtonWidth;

	/**
	 * When false, displayIssue skips injection, so the injected fields are used as they already
	 * are.
	 */
	private boolean lifecycleEnabled = true;

	/**
	 * Fixed order: show action width, show delete width, show margin, then the three hide
	 * counterparts; applyAnimatorValues relies on this order by index.
	 */
	private List<ObjectAnimator> buttonAnimators;

	private AnimatorSet showButtonsAnimatorSet;

	private AnimatorSet hideButtonsAnimatorSet;

	/**
	 * The animator set that was last started; compared by identity so the layout already shown is
	 * not restarted on every refresh.
	 */
	private AnimatorSet currentAnimator;

	/**
	 * The running progress bar animation or null; replaced on each progress event and ended when a
	 * download is cancelled.
	 */
	ObjectAnimator progressAnimator;

	/**
	 * Compiled lazily on the first description request and then kept, so the choice between the
	 * coming-soon and normal template is made from the first issue rendered by this view.
	 */
	Template descriptionTemplate;

	PendingTransitionListener pendingTransitionListener;

	/**
	 * Both flags must become true through markReady before the postponed enter transition is
	 * started.
	 */
	private boolean thumbReady;

	private boolean dataReady;

	private LinearLayout buttonContainer;

	private ImageView ribbonImage;

	private TextView ribbonText;

	public KioskIssueInfoView(Context context) {
		this(context, null);
	}

	public KioskIssueInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * All constructors end here; child views are looked up later in onFinishInflate because they
	 * exist only once inflation is complete.
	 */
	public KioskIssueInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Lookups may yield null when a layout omits a view, which is why the code below and later
		// methods null-check these fields before use.
		thumbnailView = (ImageView) ViewUtils.findView(this, R.id.img_issue_thumb);
		titleView = (TextView) ViewUtils.findView(this, R.id.txt_issue_title);
		publicationNameView = (TextView) ViewUtils.findView(this, R.id.txt_issue_publication_name);
		descriptionView = (TextView) ViewUtils.findView(this, R.id.txt_issue_description);
		actionButton = (Button) ViewUtils.findView(this, R.id.btn_issue_control);
		subscribeButton = ViewUtils.findView(this, R.id.btn_issue_subscribe);
		if (actionButton != null) {
			actionButton.setOnClickListener(this);
		}
		if (subscribeButton != null) {
			subscribeButton.setOnClickListener(this);
		}
		deleteButton = (ImageButton) ViewUtils.findView(this, R.id.btn_delete_issue);
		if (deleteButton != null) {
			deleteButton.setOnClickListener(this);
			// The icon is tinted with a color state list, so its color follows the button's
			// pressed and enabled states.
			Drawable tintedDrawable = DrawableTintHelper.tintWithColorStateList(getContext(), deleteButton.getDrawable(), R.color.btn_delete_issue_icon);
			deleteButton.setImageDrawable(tintedDrawable);
		}

		progressBar = (ProgressBar) ViewUtils.findView(this, R.id.progress_download);

		if (progressBar != null) {
			KioskUtils.applyProgressColor(progressBar);
		}

		buttonContainer = (LinearLayout) ViewUtils.findView(this, R.id.container_buttons);
		thumbContainer = ViewUtils.findView(this, R.id.container_issue_thumb);
		ribbonImage = (ImageView) ViewUtils.findView(this, R.id.img_issue_ribbon);
		ribbonText = (TextView) ViewUtils.findView(this, R.id.txt_issue_ribbon);

		// One-shot layout listener: the button animators need the real container width, which is
		// known only after the first layout pass.
		addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Removed first so later layouts neither rebuild animators nor force another
				// non-animated refresh.
				KioskIssueInfoView.this.removeOnLayoutChangeListener(this);
				prepareButtonAnimators();
				// Posted so the initial non-animated updateUi runs after this layout pass rather
				// than changing layout params from inside it.
				KioskIssueInfoView.this.post(() -> updateUi(false));
			}
		});
	}

	@Override
	public void onDownloadProgress(ContentPackage contentPackage, int progressInPercent, long receivedBytesTotal, long expectedBytes) {
		// Download progress uses the true branch of DeviceUtils.scaleProgress and a 1000 ms
		// animation; post-processing below uses the false branch and 100 ms.
		updateProgress(contentPackage, DeviceUtils.scaleProgress(progressInPercent, true), 1000);
	}

	@Override
	public void onPostProcessingProgress(ContentPackage contentPackage, int progressInPercent, long receivedBytesTotal, long expectedBytes) {
		updateProgress(contentPackage, DeviceUtils.scaleProgress(progressInPercent, false), 100);
	}

	@Override
	public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState from, ContentPackageState to, Object object) {
		// Events arrive for every content package; only those whose id matches the bound issue or
		// its preview issue are handled.
		String identifier = contentPackage.getId();
		PreviewIssue previewIssue = issue.getPreviewIssue();
		boolean hasPreviewIssue = previewIssue != null;
		if (identifier.equals(issue.getId()) || hasPreviewIssue && identifier.equals(previewIssue.getId())) {
			// refreshUi runs before the progress bar check, so button state still updates in
			// layouts without a progress bar.
			refreshUi();
			if (progressBar == null) {
				return;
			}
			switch (to) {

				case DOWNLOAD_COMPLETE:
					progressBar.setIndeterminate(false);
					progressBar.setVisibility(INVISIBLE);
					break;

				case DOWNLOAD_FAILED:
					progressBar.setVisibility(INVISIBLE);
					progressBar.setIndeterminate(false);
					// Error dialogs appear only when this view's activity is not paused and the
					// bound fragment is resumed, so no dialog transaction is made on a fragment
					// that isn't resumed.
					if (!KioskIssueInfoView.this.paused && KioskIssueInfoView.this.fragment != null && KioskIssueInfoView.this.fragment.isResumed()) {
						FragmentManager fragmentManager = KioskIssueInfoView.this.fragment.getChildFragmentManager();
						// The DownloadException's cause picks the dialog: no free space, file not
						// found, unauthorized or forbidden, or a generic download error for any
						// other cause.
						if (object instanceof DownloadException) {
							Throwable cause = ((DownloadException) object).getCause();
							if (cause instanceof NotEnoughFreeSpaceException) {
								LOG.debug("Not enough space to download: {}", cause.toString());
								final NotEnoughFreeSpaceException notEnoughSpaceException = (NotEnoughFreeSpaceException) cause;
								// NotEnoughSpaceDialogFragment gets false here and true in the
								// extraction branch below, so one dialog serves both phases.
								DialogFragmentUtils.showDialog(fragmentManager, NotEnoughSpaceDialogFragment.TAG,
										() -> NotEnoughSpaceDialogFragment.newInstance(notEnoughSpaceException, false));
							} else if (cause instanceof FileNotFoundException) {
								DialogFragmentUtils.showDialog(fragmentManager, IssueNotFoundDialogFragment.TAG,
										() -> IssueNotFoundDialogFragment.newInstance(contentPackage));
							} else if (cause instanceof UnauthorizedException || cause instanceof ForbiddenException) {
								// With the grant in PurchaseIdleState, a login check runs on the
								// io scheduler and any error is replaced by an empty stream; any
								// other grant shows the paid-issue dialog.
								if (kioskPurchasesManager.getGrant(issue) instanceof PurchaseIdleState) {
									entitlementManager.verifyLogin().subscribeOn(Schedulers.io()).onErrorResumeNext(Observable.empty()).subscribe();
								} else {
									DialogFragmentUtils.showDialog(fragmentManager, PaidIssueDialogFragment.TAG,
											() -> {
												boolean isChannelItem = hasPurchasableContent();
												return PaidIssueDialogFragment.newInstance(issue, isPurchaseMode(), isChannelItem);
											});
								}
							} else {
								DialogFragmentUtils.showDialog(fragmentManager, DownloadErrorDialogFragment.TAG, DownloadErrorDialogFragment::newInstance);
							}
						} else if (object instanceof ExtractionException) {
							Throwable cause = ((ExtractionException) object).getCause();
							if (cause instanceof NotEnoughFreeSpaceException) {
								LOG.debug("Not enough space to extract: {}", cause.toString());
								final NotEnoughFreeSpaceException notEnoughSpaceException = (NotEnoughFreeSpaceException) cause;
								DialogFragmentUtils.showDialog(fragmentManager, NotEnoughSpaceDialogFragment.TAG,
										() -> NotEnoughSpaceDialogFragment.newInstance(notEnoughSpaceException, true));
							} else {
								LOG.warn("Error during extraction");
								DialogFragmentUtils.showDialog(fragmentManager, ExtractionErrorDialogFragment.TAG, ExtractionErrorDialogFragment::newInstance);
							}
						}
					}
					break;

				case DOWNLOAD_IN_PROGRESS:
					progressBar.setIndeterminate(false);
					progressBar.setVisibility(VISIBLE);
					break;

				case DOWNLOAD_CANCELLED:
					progressBar.setVisibility(INVISIBLE);
					progressBar.setIndeterminate(false);
					break;

				case DOWNLOAD_POST_PROCESSING:
					progressBar.setIndeterminate(false);
					progressBar.setVisibility(VISIBLE);
					break;
			}
		}
	}

	@Override
	public void onPriceUnavailable(BaseEntity entity) {
		// Only the bound issue triggers a refresh here, whereas onPriceLoaded refreshes for any
		// Issue entity.
		if (entity instanceof Issue && entity.equals(issue)) {
			refreshUi();
		}
	}

	@Override
	public void onPriceLoaded(BaseEntity entity) {
		if (entity instanceof Issue) {
			refreshUi();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks before the first displayIssue or after unbind are ignored.
		if (issue == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.img_issue_thumb) {
			// The shared-element transition to the preview needs an Activity context; with any
			// other context the thumbnail click does nothing.
			if (getContext() instanceof Activity) {
				Activity activity = (Activity) getContext();
				Intent i = KioskIssuePreviewActivity.createIntent(getContext(), issue);
				String thumbTransitionName = ViewCompat.getTransitionName(thumbContainer);
				Pair[] sharedElements = new Pair[]{
						new Pair<>(thumbContainer, thumbTransitionName)
				};

				// The list starts with the thumbnail container; on Lollipop and newer the system
				// bar backgrounds are added when present so they take part in the transition.
				List<Pair<View, String>> sharedElementList = new ArrayList<>();
				sharedElementList.add(sharedElements[0]);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Hide the toolbar when its parent is scrolled out of view
					Window window = activity.getWindow();
					View decor = window.getDecorView();
					View toolbar = decor.findViewById(R.id.toolbar);
					View parent = (View) toolbar.getParent();
					// Hides the toolbar when its parent is shifted up by at least its own height;
					// example: parent Y of -200 and height 200 gives 200 >= 200, so the toolbar
					// becomes invisible.
					if (-parent.getY() >= parent.getHeight()) {
						toolbar.post(() -> toolbar.setVisibility(INVISIBLE));
					}

					View statusBar = decor.findViewById(android.R.id.statusBarBackground);
					if (statusBar != null) {
						sharedElementList.add(new Pair(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
					}

					View nav = decor.findViewById(android.R.id.navigationBarBackground);
					if (nav != null) {
						sharedElementList.add(new Pair(nav, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME));
					}
				}
				Bundle sharedElementBundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
						sharedElementList.toArray(new Pair[sharedElementList.size()])).toBundle();
				ActivityCompat.startActivityForResult(activity, i, 10, sharedElementBundle);
			}
		} else if (id == R.id.btn_issue_control) {
			IssueState state = kioskSettings.getIssueState(issue);
			// For a publication with property channel=true, the action button always goes through
			// openIssue unless in SINGLE_ISSUE mode, regardless of download state.
			if (issue.getPublication().hasProperty("channel", "true") && displayMode != DisplayMode.SINGLE_ISSUE) {
				openIssue();
			} else {
				boolean purchased = kioskPurchasesManager.isPurchased(issue);
				boolean isPurchasable = issue.isPurchasable();
				// Example: purchasable and already purchased gives alreadyPaid false, so an
				// OUTDATED issue takes the update or new-version path instead of openIssue.
				boolean alreadyPaid = isPurchasable && !purchased;
				switch (state) {
					case UNAVAILABLE:
					case DOWNLOAD_FAILED:
					case DOWNLOAD_CANCELLED:
						// Purchasable issues not yet purchased go to purchase; everything else,
						// including free issues, starts or resumes a download.
						if (isPurchasable && !kioskPurchasesManager.isPurchased(issue)) {
							onPurchaseClicked();
						} else {
							onDownloadIssueClicked(v, issue);
						}
						break;

					// Clicking while queued or downloading cancels the download of the issue and
					// its preview.
					case DOWNLOAD_QUEUED:
					case DOWNLOADING:
						onCancelDownloadClicked(v);
						break;

					// Example: purchasable and not purchased leads to openIssue, which shows the
					// purchase route; otherwise SINGLE_ISSUE mode re-downloads directly and other
					// modes ask through NewVersionAvailableDialogFragment.
					case OUTDATED:
						if (alreadyPaid) {
							openIssue();
						} else {
							if (displayMode == DisplayMode.SINGLE_ISSUE) {
								onUpdateIssueClicked();
							} else {
								showDownloadDialog();
							}
						}
						break;

					case CURRENT:
						if (isPurchaseMode() && alreadyPaid) {
							onPurchaseClicked();
						} else {
							openIssue();
						}
						break;

					// POST_PROCESSING lands here; updateButtonEnabled disables the button in that
					// state anyway.
					default:
						// do nothing
				}
			}
		} else if (id == R.id.btn_delete_issue) {
			onDeleteIssueClicked();
		} else if (id == R.id.btn_issue_subscribe) {
			// The subscribe button opens the default fragment when the custom subscription UI is
			// enabled, otherwise the publication fragment for this issue's id.
			Fragment fragment;
			if (kioskConfig.isSubscriptionCustomUiEnabled()) {
				fragment = kioskFragmentFactory.createDefaultFragment();
			} else {
				fragment = kioskFragmentFactory.createPublicationFragment(issue.getId(), true);
			}
			kioskContext.showFragment(fragment);
		}
	}

	@Override
	public void onPurchaseFailed(String productId, BillingServiceStrategy.BillingListener.FailureReason reason) {
		LOG.warn("onPurchaseFailed[productId={}, reason={}]", productId, reason);
		// Only a BILLING_UNAVAILABLE failure for this issue's own product id shows a dialog; every
		// other failure is only logged.
		if (reason == BillingServiceStrategy.BillingListener.FailureReason.BILLING_UNAVAILABLE && fragment != null
				&& issue != null && productId.equals(issue.getProductId())) {
			DialogFragmentUtils.showDialog(fragment.getChildFragmentManager(), BillingUnavailableDialogFragment.TAG,
					BillingUnavailableDialogFragment::newInstance);
		}
	}

	@Override
	public void onPurchaseCompleted(String subscriptionProductId, Subscription subscription) {
		refreshUi();
	}

	@Override
	public void onSubscriptionsVerified() {
		refreshUi();
	}

	@Override
	public void onSubscriptionCodesChanged() {
		refreshUi();
	}

	@Override
	public void onEntitlementVerified() {
		refreshUi();
	}

	@Override
	public void onEntitlementGrantsCleared() {
		// Clearing grants cancels a queued or running download of both the issue and its preview,
		// then re-renders; other states only re-render.
		IssueState state = kioskSettings.getIssueState(issue);
		switch (state) {
			case DOWNLOAD_QUEUED:
			case DOWNLOADING:
				kioskSettings.cancelDownload(issue);
				PreviewIssue previewIssue = issue.getPreviewIssue();
				kioskSettings.cancelDownload(previewIssue);
				if (progressAnimator != null) {
					// end() jumps the progress animation to its final value rather than leaving it
					// mid-way.
					progressAnimator.end();
				}
				break;
		}
		refreshUi();
	}

	@Override
	public void onConnectivityChanged(NetworkType networkType) {
		refreshUi();
	}

	@Override
	public void onDisconnected() {
		refreshUi();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// no-op
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// no-op
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Lifecycle callbacks arrive for every activity in the app; only the activity that is this
		// view's own context toggles paused.
		if (System.identityHashCode(activity) == System.identityHashCode(getContext())) {
			paused = false;
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (System.identityHashCode(activity) == System.identityHashCode(getContext())) {
			paused = true;
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// no-op
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		// no-op
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// no-op
	}

	/**
	 * Registers activity lifecycle callbacks before rendering in KIOSK mode; unbind unregisters
	 * them again.
	 */
	public void bind(Issue issue, Fragment fragment) {
		((Application) getContext().getApplicationContext()).registerActivityLifecycleCallbacks(this);
		displayIssue(issue, fragment, DisplayMode.KIOSK);
	}

	public void displayIssue(Issue issue, Fragment fragment, DisplayMode displayMode) {
		if (isInEditMode() || issue == null) {
			LOG.warn("displayIssue called in edit mode or without issue");
			return;
		}
		// update is true only when the very same Issue object is rebound, so updateUi animates; a
		// different object, even with equal data, renders without animation.
		boolean update = this.issue != null && System.identityHashCode(issue) == System.identityHashCode(this.issue);
		this.issue = issue;
		this.displayMode = displayMode;
		this.fragment = fragment;
		// Injection runs on every display through the fragment's component unless
		// disableLifecycleRegistration was called before.
		if (lifecycleEnabled && fragment instanceof HasPurpleKioskActivityComponent) {
			((HasPurpleKioskActivityComponent) fragment).getPurpleKioskContextActivityComponent().inject(this);
		}

		// The Glide manager and the purchases, settings and connectivity listeners are registered
		// here on every call; unbind removes them.
		glideRequestManager = Glide.with(fragment);
		kioskPurchasesManager.addPurchaseListener(this);
		kioskSettings.addListener(this);
		connectivityService.addListener(this);
		// Only KIOSK mode makes the thumbnail clickable for the preview transition.
		if (displayMode == DisplayMode.KIOSK && thumbnailView != null) {
			thumbnailView.setOnClickListener(this);
		}

		if (thumbContainer != null) {
			// Transition names embed the issue id, so each item's thumbnail, title, button and
			// description get names unique to that issue.
			String thumbTransitionName = getIssueString(R.string.transition_name_issue_thumb_with_id, issue);
			thumbContainer.setTag(thumbTransitionName);
			ViewCompat.setTransitionName(thumbContainer, thumbTransitionName);
		}

		if (titleView != null) {
			ViewCompat.setTransitionName(titleView, getIssueString(R.string.transition_name_issue_title, issue));
		}

		if (actionButton != null) {
			ViewCompat.setTransitionName(actionButton, getIssueString(R.string.transition_name_issue_control, issue));
		}

		if (deleteButton != null) {
			ViewCompat.setTransitionName(deleteButton, getIssueString(R.string.transition_name_issue_toc, issue));
		}

		// The state-driven parts render first; description and thumbnail are filled in
		// asynchronously afterwards.
		updateUi(update);

		ViewUtils.setText(titleView, this.issue.getDisplayName());
		ViewUtils.setText(publicationNameView, this.issue.getPublication().getDisplayName());

		if (descriptionView != null) {
			Observable<CharSequence> description = getFormattedDescription();
			// The template is built and executed on the computation scheduler and the text is set
			// on the main thread; singleOrError turns the one-value Observable into a Single.
			disposables.add(description.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).singleOrError()
					.subscribe(sequence -> descriptionView.setText(sequence),
							throwable -> LOG.warn("Error getting formatted description", throwable)));
			ViewCompat.setTransitionName(descriptionView, getIssueString(R.string.transition_name_issue_pages, issue));
		}

		// The price is requested only for purchasable items with a product id and no price yet;
		// the answer returns through onPriceLoaded or onPriceUnavailable.
		if (this.issue.isPurchasable() && this.issue.hasProductId() && this.issue.getPrice() == null) {
			// query price
			kioskPurchasesManager.loadPrice(this.issue, this);
		}

		if (thumbnailView != null) {
			String thumbUrl = issue.getThumbnailUrl();
			if (!TextUtils.isEmpty(thumbUrl)) {
				// The absolute URL is built by httpConfig inside defer on the computation
				// scheduler, and Glide loads it after the switch to the main thread.
				disposables.add(Observable.defer(() -> Observable.just(httpConfig.newUrlBuilder(thumbUrl).build().toString()))
						.singleOrError()
						.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
						.subscribe(url -> glideRequestManager.setDefaultRequestOptions(new RequestOptions()).asDrawable().load(url).listener(new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
								// Returning false lets Glide go on with its own handling of the
								// target; both success and failure call onThumbLoaded.
								onThumbLoaded();
								return false;
							}

							@Override
							public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
								onThumbLoaded();
								return false;
							}
						}).into(thumbnailView), error -> LOG.warn("Error loading thumbnail", error)));
			} else {
				// Without a thumbnail URL the fallback image is shown at once and onThumbLoaded
				// runs synchronously.
				thumbnailView.setImageResource(R.drawable.fallback);
				onThumbLoaded();
			}
		}
	}

	/**
	 * Reverses displayIssue: clears the thumbnail request and pending subscriptions, removes
	 * listeners and lifecycle callbacks, and drops the issue so updateUi and onClick return early.
	 */
	public void unbind() {
		if (thumbnailView != null && glideRequestManager != null) {
			glideRequestManager.clear(thumbnailView);
		}
		// Reset without cancelling, so the next updateUi starts whichever button layout matches
		// the new state.
		currentAnimator = null;
		if (kioskSettings != null) {
			kioskSettings.removeListener(this);
		}
		if (kioskPurchasesManager != null) {
			kioskPurchasesManager.removePurchaseListener(this);
		}
		if (connectivityService != null) {
			connectivityService.removeListener(this);
		}
		disposables.clear();
		((Application) getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
		issue = null;
	}

	/**
	 * Takes effect only for later displayIssue calls, where it turns off injection.
	 */
	public void disableLifecycleRegistration() {
		lifecycleEnabled = false;
	}

	public void setDownloadConfirmationCallback(DownloadConfirmationCallback downloadConfirmationCallback) {
		this.downloadConfirmationCallback = downloadConfirmationCallback;
	}

	/**
	 * Marks the thumbnail or the data as ready and starts the postponed enter transition once both are ready.
	 */
	public void markReady(boolean thumb) {
		if (thumb) {
			thumbReady = true;
		} else {
			dataReady = true;
		}
		if (thumbReady && dataReady) {
			// Waits for the next pre-draw so the transition starts with the view laid out; the
			// listener removes itself so it runs once.
			getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					getViewTreeObserver().removeOnPreDrawListener(this);
					((FragmentActivity) getContext()).supportStartPostponedEnterTransition();
					if (pendingTransitionListener != null) {
						pendingTransitionListener.onTransitionReady();
					}
					return true;
				}
			});
		}
	}

	public void setPendingTransitionListener(PendingTransitionListener pendingTransitionListener) {
		this.pendingTransitionListener = pendingTransitionListener;
	}

	/**
	 * Checks if entitlements, coupons or print subscriptions are enabled, or if any of the channel items needs paying.
	 *
	 * @return True if entitlements, coupons or print subscriptions are enabled OR if any of the channel items needs paying.
	 */
	protected boolean hasPurchasableContent() {
		// Any of the three config flags returns true before the issue list is scanned.
		if (kioskConfig.isEntitlementEnabled() || kioskConfig.isCouponsEnabled() || kioskConfig.isPrintSubscriptionEnabled()) {
			return true;
		}

		// Example: if this issue's id equals the publication's current issue id, every item passes
		// and the result is true whenever the publication has items; otherwise only items with
		// isPaid() count. blockingGet runs synchronously on the calling thread.
		List<?> itemsToPay = Observable.fromIterable(issue.getPublication().getIssues())
				.filter(channelItem -> issue.getPublication().getCurrentIssueId().equals(issue.getIssueId()) || channelItem.isPaid())
				.toList()
				.blockingGet();
		return !itemsToPay.isEmpty();
	}

	void prepareButtonAnimators() {
		Button actionButton = this.actionButton;
		ImageButton deleteBtn = this.deleteButton;
		if (buttonContainer == null || actionButton == null || deleteBtn == null) {
			return;
		}
		// Animators are built once per view; later calls return early, so they stay bound to the
		// same buttons and sizes.
		boolean alreadySet = showButtonsAnimatorSet != null && hideButtonsAnimatorSet != null;
		if (alreadySet) {
			return;
		}

		buttonMarginRight = getResources().getDimensionPixelSize(R.dimen.list_item_kiosk_buttons_margin_right);
		deleteButtonMinWidth = getResources().getDimensionPixelSize(R.dimen.list_item_kiosk_delete_button_min_width);
		containerWidth = buttonContainer.getWidth();
		// Example: container 400 px, delete min width 48 and margin 8 give an action width of 344;
		// the hide set returns the action button to 400 and shrinks delete width and margin to 0.
		issueButtonWidth = containerWidth - deleteButtonMinWidth - buttonMarginRight;

		ObjectAnimator showIssueBtnsWidth = ObjectAnimator.ofInt(actionButton, WIDTH_PROPERTY, issueButtonWidth);
		ObjectAnimator showDeleteBtnWidth = ObjectAnimator.ofInt(deleteBtn, WIDTH_PROPERTY, deleteButtonMinWidth);
		ObjectAnimator showRightMargin = ObjectAnimator.ofInt(deleteBtn, RIGHT_MARGIN_PROPERTY, buttonMarginRight);
		showButtonsAnimatorSet = new AnimatorSet();
		showButtonsAnimatorSet.playTogether(showIssueBtnsWidth, showDeleteBtnWidth, showRightMargin);

		ObjectAnimator hideIssueButtonWidth = ObjectAnimator.ofInt(actionButton, WIDTH_PROPERTY, containerWidth);
		ObjectAnimator hideDeleteButtonWidth = ObjectAnimator.ofInt(deleteBtn, WIDTH_PROPERTY, 0);
		ObjectAnimator hideRightMargin = ObjectAnimator.ofInt(deleteBtn, RIGHT_MARGIN_PROPERTY, 0);
		hideButtonsAnimatorSet = new AnimatorSet();
		hideButtonsAnimatorSet.playTogether(hideIssueButtonWidth, hideDeleteButtonWidth, hideRightMargin);

		buttonAnimators = new ArrayList<>(6);
		buttonAnimators.add(showIssueBtnsWidth);
		buttonAnimators.add(showDeleteBtnWidth);
		buttonAnimators.add(showRightMargin);
		buttonAnimators.add(hideIssueButtonWidth);
		buttonAnimators.add(hideDeleteButtonWidth);
		buttonAnimators.add(hideRightMargin);
	}

	/**
	 * Re-applies the stored target values; the indexes follow the insertion order in
	 * prepareButtonAnimators.
	 */
	private void applyAnimatorValues() {
		if (buttonAnimators == null || buttonAnimators.isEmpty()) {
			return;
		}
		buttonAnimators.get(0).setIntValues(issueButtonWidth);
		buttonAnimators.get(1).setIntValues(deleteButtonMinWidth);
		buttonAnimators.get(2).setIntValues(buttonMarginRight);
		buttonAnimators.get(3).setIntValues(containerWidth);
		buttonAnimators.get(4).setIntValues(0);
		buttonAnimators.get(5).setIntValues(0);
	}

	private String getIssueString(int resId, ChannelItem channelItem) {
		return getFormattedString(resId, channelItem.getId());
	}

	private String getDescriptionTemplate(Issue issue) {
		if (issue.isComingSoon()) {
			return getString(R.string.kiosk_issue_coming_soon_description_template);
		} else {
			return getString(R.string.kiosk_issue_description_template);
		}
	}

	/**
	 * Everything runs lazily inside fromCallable and reads this.issue at subscription time; if the
	 * issue was cleared first, an empty string is emitted.
	 */
	private Observable<CharSequence> getFormattedDescription() {
		return Observable.fromCallable(() -> {
			Issue issue = this.issue;
			if (issue != null) {
				if (descriptionTemplate == null) {
					String processedDescriptionTemplate = DeviceUtils.formatText(getDescriptionTemplate(issue));
					// TemplateFormatter replaces Mustache's HTML escaping, and missing or null
					// variables render as empty strings instead of failing.
					descriptionTemplate = Mustache.compiler().withEscaper(new TemplateFormatter()).defaultValue("").nullValue("")
							.compile(processedDescriptionTemplate);
				}

				Publication publication = issue.getPublication();
				List<Property2> publicationProperties = publication.getProperties();
				List<Property2> issueProperties = issue.getProperties();
				// Capacity covers the eight fixed keys plus both property lists.
				Map<String, Object> parameters = new HashMap<>(8 + publicationProperties.size() + issueProperties.size());

				parameters.put("publication_id", publication.getId());
				parameters.put("publication_name", publication.getName());
				// Later puts win: publication properties override publication_id and
				// publication_name, issue_id and issue_name override same-named publication
				// properties, issue properties override those, and the four issue_* values set
				// last override everything.
				for (Property2 property : publicationProperties) {
					parameters.put(property.getKey(), property.getValue());
				}

				parameters.put("issue_id", issue.getIssueId());
				parameters.put("issue_name", issue.getName());
				for (Property2 property : issueProperties) {
					parameters.put(property.getKey(), property.getValue());
				}
				parameters.put("issue_content_length", KioskUtils.formatIssueSize(issue));
				parameters.put("issue_number_of_pages", KioskUtils.formatPageCount(getContext(), issue));
				// The date uses MEDIUM style in the device's default locale.
				parameters.put("issue_pub_date", DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(issue.getPublicationDate()));
				parameters.put("issue_description", issue.getDescription());

				String content = descriptionTemplate.execute(parameters);
				// The filled template is parsed as HTML and returned as styled text.
				return Html.fromHtml(content);
			}
			return "";
		});
	}

	/**
	 * Matches the package to the issue or its preview like onContentPackageStateChanged, then
	 * animates forward or jumps backward.
	 */
	private void updateProgress(ContentPackage contentPackage, int progress, long duration) {
		if (progressBar == null) {

			return;
		}
		String identifier = contentPackage.getId();
		PreviewIssue previewIssue = this.issue.getPreviewIssue();
		boolean hasPreviewIssue = previewIssue != null;
		if (identifier.equals(issue.getId()) || hasPreviewIssue && identifier.equals(previewIssue.getId())) {

			progressBar.setIndeterminate(false);
			progressBar.setVisibility(VISIBLE);

			// Any running animation is cancelled first, so the bar's current value is where it
			// stopped and serves as the baseline below.
			if (progressAnimator != null) {
				progressAnimator.cancel();
				progressAnimator = null;
			}

			// Example: bar at 30 and event 45 animates from 30 to 45 over the given duration;
			// event 20 while at 30 sets 20 directly without animation.
			if (progress > progressBar.getProgress()) {
				ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progress);
				animation.setDuration(duration);
				animation.setInterpolator(new LinearInterpolator());
				animation.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						// Clears the field only if it still refers to this animation, so a newer
						// animator stored meanwhile is kept.
						if (progressAnimator == animation) {
							progressAnimator = null;
						}
					}
				});
				animation.start();
				// Stored after start; the end listener above compares against this field by
				// identity.
				progressAnimator = animation;
			} else {
				progressBar.setProgress(progress);
			}
		}
	}

	private void refreshUi() {
		updateUi(true);
	}

	/**
	 * Single render pass that every state callback reaches; text, colors and enabled state are
	 * only touched when updateButtonVisibility reports the button as styled.
	 */
	void updateUi(boolean animate) {
		if (issue == null) {
			LOG.warn("updateUiAccordingToDownloadState for null Issue");
			return;
		}
		final IssueState state = kioskSettings.getIssueState(issue);
		updateProgressBar();
		updateRibbon();
		boolean buttonVisible = updateButtonVisibility(issue, state);
		if (buttonVisible) {
			updateButtonText(issue, state);
			updateButtonColors(issue, state);
			updateButtonEnabled(state);
		}
		updateSubscribeButton();
		// The button layout follows state last, with animate choosing a smooth or an instant
		// change.
		startButtonAnimation(animate);
	}

	/**
	 * Returns whether the action button should be styled; SINGLE_ISSUE returns true without
	 * touching its visibility.
	 */
	private boolean updateButtonVisibility(Issue issue, IssueState state) {
		if (actionButton == null) {
			return false;
		}
		if (displayMode == DisplayMode.SINGLE_ISSUE) {
			return true;
		}
		// Search results in a single-issue app never show the action button.
		if (displayMode == DisplayMode.SEARCH && kioskConfig.getAppType() == AppType.SINGLE_ISSUE) {
			actionButton.setVisibility(GONE);
			return false;
		}
		// In PURCHASE_SUBSCRIPTION a purchased issue always shows the button; otherwise it shows
		// only in CURRENT state and is hidden while unavailable, in download or outdated.
		if (displayMode == DisplayMode.PURCHASE_SUBSCRIPTION) {
			if (kioskPurchasesManager.isPurchased(issue)) {
				actionButton.setVisibility(VISIBLE);
				return true;
			}
            switch (state) {
                case UNAVAILABLE:
                case DOWNLOAD_FAILED:
                case DOWNLOAD_CANCELLED:
                case DOWNLOAD_QUEUED:
                case OUTDATED:
                case DOWNLOADING:
                case POST_PROCESSING:
                    actionButton.setVisibility(GONE);
                    break;

                case CURRENT:
                    actionButton.setVisibility(VISIBLE);
                    break;
            }
			return IssueState.CURRENT.equals(state);
		} else if (displayMode == DisplayMode.PURCHASE && TextUtils.isEmpty(issue.getProductId())
				&& state == IssueState.UNAVAILABLE) {
			// PURCHASE mode hides the button only when the issue is UNAVAILABLE and has an empty
			// product id; every other case falls through to visible.
			actionButton.setVisibility(GONE);
			return false;
		}
		actionButton.setVisibility(VISIBLE);
		return true;
	}

	private void updateButtonText(Issue issue, IssueState state) {
		if (actionButton == null) {
			return;
		}
		// Coming-soon issues without content bundles always read Coming soon, whatever the state.
		if (issue.isComingSoon() && issue.getContentBundles().isEmpty()) {
			actionButton.setText(R.string.coming_soon);
			return;
		}
		boolean isChannelItem = issue.getPublication().hasProperty("channel", "true");
		boolean hasBeenPurchased = kioskPurchasesManager.isPurchased(issue);
		boolean isPurchasable = issue.isPurchasable();
		// isPurchaseButton is true once a price is loaded; the price string then replaces the
		// generic Purchase label.
		boolean isPurchaseButton = issue.getPrice() != null;
		switch (state) {
			case UNAVAILABLE:
				// Example: channel item outside SINGLE_ISSUE reads Open; purchasable, not
				// purchased and priced shows the price; no price yet shows Purchase; otherwise
				// Download.
				if (isChannelItem && displayMode != DisplayMode.SINGLE_ISSUE) {
					actionButton.setText(R.string.open_issue);
				} else if (isPurchasable && !hasBeenPurchased) {
					if (isPurchaseButton) {
						actionButton.setText(issue.getPrice());
					} else {
						actionButton.setText(R.string.purchase);
					}
				} else {
					actionButton.setText(R.string.download);
				}
				break;

			case DOWNLOAD_QUEUED:
				actionButton.setText(R.string.queued);
				break;

			case DOWNLOADING:
				actionButton.setText(R.string.pause);
				break;

			case DOWNLOAD_FAILED:
				actionButton.setText(R.string.retry);
				break;

			case DOWNLOAD_CANCELLED:
				actionButton.setText(R.string.resume);
				break;

			case OUTDATED:
				if (displayMode == DisplayMode.SINGLE_ISSUE) {
					actionButton.setText(R.string.issue_update);
				} else {
					actionButton.setText(R.string.open_issue);
				}
				break;

			case CURRENT:
				// CURRENT shows a price or Purchase only in purchase modes; in KIOSK mode an
				// unpaid issue still reads Open and the click goes through openIssue.
				if (isPurchaseMode() && isPurchasable && !hasBeenPurchased) {
					if (isPurchaseButton) {
						actionButton.setText(issue.getPrice());
					} else {
						actionButton.setText(R.string.purchase);
					}
				} else {
					actionButton.setText(R.string.open_issue);
				}
				break;

			case POST_PROCESSING:
				actionButton.setText(R.string.install);
				break;
		}
	}

	private void updateButtonColors(Issue issue, IssueState state) {
		if (actionButton == null) {
			return;
		}
		if (issue.isComingSoon() && issue.getContentBundles().isEmpty()) {
			actionButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.btn_kiosk_text_color));
			actionButton.setBackgroundResource(R.drawable.btn_kiosk);
			return;
		}
		// The content-available style is used only for OUTDATED or CURRENT issues that aren't
		// awaiting purchase in a purchase mode; every other state gets the default kiosk style.
		switch (state) {
			case UNAVAILABLE:
			case DOWNLOAD_QUEUED:
			case DOWNLOADING:
			case DOWNLOAD_FAILED:
			case DOWNLOAD_CANCELLED:
			case POST_PROCESSING:
				actionButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.btn_kiosk_text_color));
				actionButton.setBackgroundResource(R.drawable.btn_kiosk);
				break;

			case OUTDATED:
			case CURRENT:
				boolean hasBeenPurchased = kioskPurchasesManager.isPurchased(issue);
				boolean isPurchasable = issue.isPurchasable();
				if (isPurchaseMode() && isPurchasable && !hasBeenPurchased) {
					actionButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.btn_kiosk_text_color));
					actionButton.setBackgroundResource(R.drawable.btn_kiosk);
				} else {
					actionButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.btn_kiosk_content_available_text_color));
					actionButton.setBackgroundResource(R.drawable.btn_kiosk_content_available);
				}
				break;
		}
	}

	private void updateButtonEnabled(IssueState state) {
		if (actionButton == null) {
			return;
		}
		// An issue without content bundles is never clickable, including coming-soon issues that
		// show the Coming soon label.
		if (issue.getContentBundles().isEmpty()) {
			actionButton.setEnabled(false);
			return;
		}
		boolean connectedToNetwork = connectivityService.isConnected();
		boolean isExtractingResource = false;

		PreviewIssue previewIssue = issue.getPreviewIssue();
		boolean hasPreviewIssue = previewIssue != null;
		if (hasPreviewIssue) {
			IssueState previewIssueState = kioskSettings.getIssueState(previewIssue);
			isExtractingResource = downloadingStates.contains(previewIssueState);
		}

		// OUTDATED and CURRENT stay enabled offline, POST_PROCESSING is always disabled, other
		// states need a connection, and a preview in DOWNLOADING or POST_PROCESSING disables all
		// but POST_PROCESSING's already-false case.
		boolean enabled;
		switch (state) {
			case OUTDATED:
			case CURRENT:
				enabled = !isExtractingResource;
				break;

			case POST_PROCESSING:
				enabled = false;
				break;

			default:
				enabled = !isExtractingResource && connectedToNetwork;
		}
		actionButton.setEnabled(enabled);
	}

	/**
	 * Shown only on tablets with the teaser option on, when the publication has issues and this
	 * issue is purchasable but not purchased; hidden otherwise.
	 */
	private void updateSubscribeButton() {
		if (subscribeButton != null) {
			boolean teaserEnabled = kioskConfig.isTeaserSubscriptionButtonEnabled();
			boolean hasChannelItems = !issue.getPublication().getIssues().isEmpty();
			boolean notPurchased = issue.isPurchasable() && !kioskPurchasesManager.isPurchased(issue);
			if (teaserEnabled && DeviceUtils.isTablet(getContext()) && hasChannelItems && notPurchased) {
				subscribeButton.setVisibility(VISIBLE);
			} else {
				subscribeButton.setVisibility(GONE);
			}
		}
	}

	/**
	 * Sets the bar to the scaled start value for the state's phase on every updateUi, so a refresh
	 * mid-download drops the bar back until the next progress event.
	 */
	private void updateProgressBar() {
		if (progressBar == null) {
			return;
		}
		final IssueState state = kioskSettings.getIssueState(issue);
		switch (state) {
			case UNAVAILABLE:
			case DOWNLOAD_QUEUED:
			case DOWNLOAD_FAILED:
			case DOWNLOAD_CANCELLED:
			case OUTDATED:
			case CURRENT:
				progressBar.setVisibility(INVISIBLE);
				progressBar.setProgress(DeviceUtils.scaleProgress(0, true));
				break;

			case DOWNLOADING:
				progressBar.setVisibility(VISIBLE);
				progressBar.setProgress(DeviceUtils.scaleProgress(0, true));
				progressBar.setIndeterminate(false);
				break;

			case POST_PROCESSING:
				progressBar.setVisibility(VISIBLE);
				progressBar.setProgress(DeviceUtils.scaleProgress(0, false));
				progressBar.setIndeterminate(false);
				break;
		}
	}

	/**
	 * UNAVAILABLE and in-download states give the action button the full width; failed, cancelled,
	 * outdated and current states, the same ones deletableStates lists, reveal the delete button.
	 */
	private void startButtonAnimation(boolean animate) {
		final IssueState state = kioskSettings.getIssueState(issue);
		switch (state) {
			case UNAVAILABLE:
			case DOWNLOAD_QUEUED:
			case DOWNLOADING:
			case POST_PROCESSING:
				animateToFullLayout(animate);
				break;

			case DOWNLOAD_FAILED:
			case DOWNLOAD_CANCELLED:
			case OUTDATED:
			case CURRENT:
				animateToDeleteLayout(animate);
				break;
		}
	}

	private void animateToDeleteLayout(boolean animate) {
		ImageButton deleteBtn = this.deleteButton;
		Button actionBtn = this.actionButton;
		if (deleteBtn == null || actionBtn == null || buttonContainer == null || showButtonsAnimatorSet == null || hideButtonsAnimatorSet == null) {
			return;
		}
		// hidden is true whenever the show set wasn't the last one started, including after unbind
		// reset currentAnimator.
		boolean hidden = currentAnimator != showButtonsAnimatorSet;
		if (hidden) {
			if (currentAnimator != null) {
				currentAnimator.cancel();
			}
			applyAnimatorValues();
			currentAnimator = showButtonsAnimatorSet;
			currentAnimator.start();
			// With animate false the set is started and then ended at once, snapping to its final
			// values.
			if (!animate) {
				currentAnimator.end();
			}
		}
	}

	private void animateToFullLayout(boolean animate) {
		ImageButton deleteBtn = this.deleteButton;
		Button actionBtn = this.actionButton;
		if (deleteBtn == null || actionBtn == null || buttonContainer == null || showButtonsAnimatorSet == null || hideButtonsAnimatorSet == null) {
			return;
		}
		// Mirror of animateToDeleteLayout, using the hide set.
		boolean visible = currentAnimator != hideButtonsAnimatorSet;
		if (visible) {
			if (currentAnimator != null) {
				currentAnimator.cancel();
			}
			applyAnimatorValues();
			currentAnimator = hideButtonsAnimatorSet;
			currentAnimator.start();
			if (!animate) {
				currentAnimator.end();
			}
		}

	}

	String getString(int id) {
		return getResources().getString(id);
	}

	private String getFormattedString(int resId, Object... args) {
		return getResources().getString(resId, args);
	}

	/**
	 * Three outcomes: an unpaid channel item opens the default fragment, any other unpaid
	 * purchasable issue shows the paid-issue dialog, otherwise the content opens and an
	 * IssueOpenedEvent is reported.
	 */
	private void openIssue() {
		LOG.debug("onOpenIssueClicked[issue={}]", issue);
		final Publication publication = issue.getPublication();
		final boolean isPurchasable = issue.isPurchasable();
		final boolean hasBeenPurchased = kioskPurchasesManager.isPurchased(issue);
		final boolean isChannelItem = publication.hasProperty("channel", "true");

		// channel entitlement check
		if (isChannelItem && isPurchasable && !hasBeenPurchased) {
			Fragment fragment = kioskFragmentFactory.createDefaultFragment();
			kioskContext.showFragment(fragment);
			return;
		}

		if (isPurchasable && !hasBeenPurchased) {
			// Here purchaseOptionsAvailable sets the dialog's channel flag, while the
			// download-error path uses hasPurchasableContent for the same parameter.
			boolean isChannelIssue = ChannelIssueKt.purchaseOptionsAvailable(issue, kioskConfig);

			PaidIssueDialogFragment.newInstance(issue, isPurchaseMode(), isChannelIssue)
					.show(fragment.getChildFragmentManager(), PaidIssueDialogFragment.TAG);
		} else {
			openIssueContent(issue, hasBeenPurchased, isChannelItem);

			KioskListener kioskListener = kioskContext.getKioskListener();
			if (kioskListener != null) {
				kioskListener.onFirstEvent(new IssueOpenedEvent(issue));
			}
		}
	}

	private void openIssueContent(ChannelItem channelItem, boolean hasBeenPurchased, boolean isChannelItem) {
		Bundle metadata = KioskUtils.buildIssueArguments(channelItem, null, hasBeenPurchased);
		if (isChannelItem) {
			// Channel items are routed to a content presenter by name; the content is opened with
			// the installed version reported by KioskSettings.
			metadata.putString("EXTRA_CONTENT_PRESENTER", "ChannelContentPresenter");
		}
		metadata.putBundle("EXTRA_CONTENT_METADATA", KioskUtils.buildIssueInfoArguments(channelItem));
		kioskContext.openContent(channelItem.getId(), kioskSettings.getInstalledVersion(channelItem), metadata);
	}

	private void onCancelDownloadClicked(View anchor) {
		LOG.debug("onCancelIssueDownloadClicked[view={}, issue={}]", anchor, issue);
		kioskSettings.cancelDownload(issue);
		PreviewIssue previewIssue = issue.getPreviewIssue();
		// The preview issue's download is cancelled too; cancelDownload receives null when there
		// is no preview.
		kioskSettings.cancelDownload(previewIssue);
		if (progressAnimator != null) {
			progressAnimator.end();
		}
		refreshUi();
		if (actionButton != null) {
			// Disabled after refreshUi, so the button stays disabled until the next state change
			// re-evaluates it.
			actionButton.setEnabled(false);
		}
	}

	/**
	 * In a purchase mode, or when hasPurchasableContent is false, the in-app purchase starts at
	 * once; otherwise PREVIEW mode finishes with a SHOW_PURCHASE_SCREEN result and other modes
	 * open the publication fragment.
	 */
	private void onPurchaseClicked() {
		LOG.debug("onPurchaseClicked[issue={}]", issue);
		boolean isPurchaseMode = isPurchaseMode();
		boolean noChannelItems = !hasPurchasableContent();
		if (isPurchaseMode || noChannelItems) {
			kioskPurchasesManager.startInAppPurchase((Activity) getContext(), issue.getProductId());
		} else {
			if (displayMode == DisplayMode.PREVIEW) {
				if (getContext() instanceof FragmentActivity) {
					FragmentActivity fragmentActivity = (FragmentActivity) getContext();
					Intent intent = new Intent();
					intent.setAction("SHOW_PURCHASE_SCREEN");
					intent.putExtra("EXTRA_ISSUE_CONTENT_ID", issue.getId());
					intent.putExtra("EXTRA_ISSUE_ID", issue.getId());
					// Result code 11 and both extras, each holding the issue id, go back to the
					// activity that started this one.
					fragmentActivity.setResult(11, intent);
					fragmentActivity.supportFinishAfterTransition();
				}
			} else {
				Fragment fragment = kioskFragmentFactory.createPublicationFragment(issue.getId(), false);
				kioskContext.showFragment(fragment);
			}
		}
	}

	private boolean isPurchaseMode() {
		return displayMode == DisplayMode.PURCHASE || displayMode == DisplayMode.PURCHASE_SUBSCRIPTION;
	}

	/**
	 * Progress is reset to raw 0 here, unlike the scaled start value used by updateProgressBar.
	 */
	private void onDownloadIssueClicked(View anchor, ChannelItem channelItem) {
		LOG.debug("onDownloadIssueClicked[view={}, issue={}]", anchor, channelItem);
		if (progressBar != null) {
			progressBar.setProgress(0);
		}
		Runnable runnable = () -> kioskSettings.startDownload(channelItem);
		// Without a callback, or when it needs no confirmation, the download is posted to run
		// after the current click handling.
		if (downloadConfirmationCallback != null && downloadConfirmationCallback.shouldConfirmDownload()) {
			downloadConfirmationCallback.confirmDownload(runnable);
		} else {
			post(runnable);
		}
	}

	private void showDownloadDialog() {
		NewVersionAvailableDialogFragment.newInstance(issue)
				.show(fragment.getChildFragmentManager(), NewVersionAvailableDialogFragment.TAG);
	}

	private void onUpdateIssueClicked() {
		LOG.debug("onUpdateIssueClicked[issue={}]", issue);
		Runnable runnable = () -> kioskSettings.startDownload(issue);
		if (downloadConfirmationCallback != null && downloadConfirmationCallback.shouldConfirmDownload()) {
			downloadConfirmationCallback.confirmDownload(runnable);
		} else {
			post(runnable);
		}
	}

	private void onDeleteIssueClicked() {
		LOG.debug("onDeleteIssueClicked[view={}, issue={}]", deleteButton, issue);
		IssueState issueState = kioskSettings.getIssueState(issue);
		PreviewIssue previewIssue = issue.getPreviewIssue();
		// A missing preview counts as UNAVAILABLE, which is not deletable, so only the issue's own
		// state decides.
		IssueState previewIssueState = previewIssue != null ? kioskSettings.getIssueState(previewIssue) : IssueState.UNAVAILABLE;
		boolean issueDeletable = deletableStates.contains(issueState);
		boolean previewIssueDeletable = deletableStates.contains(previewIssueState);
		if (issueDeletable || previewIssueDeletable) {
			DeleteIssueDialogFragment.newInstance(issue)
					.show(fragment.getChildFragmentManager(), DeleteIssueDialogFragment.TAG);
		}
	}

	private void updateRibbon() {
		if (issue == null || ribbonText == null || ribbonImage == null) {
			return;
		}
		final IssueState state = kioskSettings.getIssueState(issue);
		boolean outdated = state == IssueState.OUTDATED;
		boolean comingSoon = issue.isComingSoon();
		// OUTDATED takes priority over coming soon for color and label when both hold.
		if (comingSoon || outdated) {
			int backgroundColorId = outdated ? R.color.kiosk_ribbon_update_background_color : R.color.kiosk_ribbon_coming_soon_background_color;
			int textColorId = outdated ? R.color.kiosk_ribbon_update_text_color : R.color.kiosk_ribbon_coming_soon_text_color;
			int labelId = outdated ? R.string.update_available : R.string.coming_soon;
			int textColor = ContextCompat.getColor(getContext(), textColorId);
			// mutate() gives this view its own drawable state, so tinting doesn't change other
			// users of the same drawable resource.
			Drawable ribbonDrawable = ribbonImage.getDrawable().mutate();
			ribbonDrawable = DrawableTintHelper.tint(getContext(), ribbonDrawable, backgroundColorId, PorterDuff.Mode.MULTIPLY);
			ribbonImage.setImageDrawable(ribbonDrawable);
			ribbonText.setText(labelId);
			ribbonText.setTextColor(textColor);
			ribbonText.setVisibility(VISIBLE);
			ribbonImage.setVisibility(VISIBLE);
		} else {
			ribbonText.setVisibility(GONE);
			ribbonImage.setVisibility(GONE);
		}
	}

	/**
	 * Only PREVIEW mode takes part in the postponed transition; markReady(false) sets the data
	 * flag.
	 */
	void onThumbLoaded() {
		if (displayMode == DisplayMode.PREVIEW) {
			markReady(false);
		}
	}

	@Override
	public void onInvalidSubscriptionCodes() {
	}

	@Override
	public void onSubscriptionCodeError() {
	}

	@Override
	public void onEntitlementForbidden() {
	}

	@Override
	public void onEntitlementError() {
	}

	/**
	 * These purchase callbacks need no UI change; completion and verification callbacks above
	 * drive the refreshes.
	 */
	public void onPurchaseStarted() {
		// no op
	}

	public void onPurchaseCancelled() {
		// no op
	}

	public void onRestoreStarted() {
		// no op
	}

	public void onRestoreFinished() {
		// no op
	}

	/**
	 * Lets the host gate downloads: confirmDownload receives the Runnable that starts the
	 * download, and this view doesn't run it itself in that case.
	 */
	public interface DownloadConfirmationCallback {

		boolean shouldConfirmDownload();

		void confirmDownload(Runnable onConfirmed);
	}

	/**
	 * KIOSK is set by bind; the other values come from callers of displayIssue and change
	 * visibility, labels and click routing.
	 */
	public enum DisplayMode {
		KIOSK, PURCHASE, PURCHASE_SUBSCRIPTION, SINGLE_ISSUE, SEARCH, PREVIEW
	}

	/**
	 * Mustache escaper that runs each substituted value through DeviceUtils.formatText, the same
	 * processing the template text gets, instead of HTML escaping.
	 */
	private static class TemplateFormatter implements Mustache.Escaper {

		TemplateFormatter() {
			// no op
		}

		@Override
		public String escape(String source) {
			return DeviceUtils.formatText(source);
		}
	}

	/**
	 * Animates LayoutParams.width; set requests layout only when the value changes, so frames with
	 * an equal value cost no layout pass.
	 */
	private static class WidthProperty extends Property<View, Integer> {

		WidthProperty() {
			super(Integer.class, "width");
		}

		@Override
		public Integer get(@NonNull View object) {
			return getWidth(object);
		}

		public Integer getWidth(@NonNull View view) {
			return view.getLayoutParams().width;
		}

		@Override
		public void set(@NonNull View object, @NonNull Integer value) {
			setWidth(object, value);
		}

		public void setWidth(@NonNull View view, @NonNull Integer width) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params.width != width.intValue()) {
				params.width = width;
				view.requestLayout();
			}
		}
	}

	/**
	 * Same pattern for the right margin; the view's LayoutParams must be MarginLayoutParams or the
	 * cast fails.
	 */
	private static class RightMarginProperty extends Property<View, Integer> {

		RightMarginProperty() {
			super(Integer.class, "rightMargin");
		}

		@Override
		public Integer get(@NonNull View object) {
			return getRightMargin(object);
		}

		public Integer getRightMargin(@NonNull View view) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			return layoutParams.rightMargin;
		}

		@Override
		public void set(@NonNull View object, @NonNull Integer value) {
			setRightMargin(object, value);
		}

		public void setRightMargin(@NonNull View view, @NonNull Integer rightMargin) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			if (layoutParams.rightMargin != rightMargin.intValue()) {
				layoutParams.rightMargin = rightMargin;
				view.requestLayout();
			}
		}
	}

	/**
	 * Notified from markReady's pre-draw callback right after the postponed enter transition is
	 * started.
	 */
	public interface PendingTransitionListener {

		void onTransitionReady();
	}
}
