/*
 * Shows a dialog that starts downloading one content package and follows its progress. newInstance
 * packs the package, its id and a hasProgress flag into arguments; onCreate reads them and
 * restores any saved Idle, Downloading or Error state; onCreateDialog picks the layout with or
 * without a progress bar and remaining time. onActivityCreated starts the download, and between
 * onStart and onStop the dialog listens to the ContentManager, updating title, progress and
 * buttons for events about its own content id. The volatile downloadAborted flag is set from the
 * cancel handler and onDestroy, and read by the storage path callbacks, which may run on the
 * manager's scheduler.
 */
package com.raltalor.purple.android.app.purple.connect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;
import com.raltalor.purple.android.app.purple.AppResources.color;
import com.raltalor.purple.android.app.purple.AppResources.id;
import com.raltalor.purple.android.app.purple.AppResources.layout;
import com.raltalor.purple.android.app.purple.AppResources.string;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.connect.DownloadState.Downloading;
import com.raltalor.purple.android.app.purple.connect.DownloadState.Error;
import com.raltalor.purple.android.app.purple.connect.DownloadState.Idle;
import com.raltalor.purple.android.commons.util.DeviceUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadProgressDialog extends AppBaseDialogFragment implements ContentManagerListener {

	public static final String TAG = "b";

	@SuppressWarnings ("hiding")
	private static final Logger logger = LoggerFactory.getLogger(DownloadProgressDialog.class);

	private static final String DOWNLOAD_CONTENT_ID = "download_content_id";

	private static final String DOWNLOAD_CONTENT_PACKAGE = "download_content_package";

	private static final String DOWNLOAD_HAS_PROGRESS = "download_has_progress";

	private static final String DOWNLOAD_STATE = "download_state";

	private static final String DOWNLOAD_ERROR_MESSAGE = "error_message";

	private static final String STATE_CONTENT_PACKAGE = "content_package";

	/**
	 * These names are stored under DOWNLOAD_STATE by onSaveInstanceState and matched in onCreate,
	 * so both sides must use the same strings.
	 */
	private static final String STATE_IDLE = "Idle";

	private static final String STATE_DOWNLOADING = "Downloading";

	private static final String STATE_ERROR = "Error";

	/**
	 * Package-private so DownloadDialogMembersInjector can assign it; onActivityCreated, onStart
	 * and the cancel handler assume it is already set.
	 */
	ContentManager contentManager;

	private ProgressBar progressBar;

	private TextView bytesTextView;

	private TextView remainingTextView;

	private AlertDialog dialog;

	private String contentId;

	private ContentPackage contentPackage;

	/**
	 * Chooses the layout; when false, remainingTextView stays null and updateProgress never
	 * touches the bar or the remaining time.
	 */
	private boolean hasProgress;

	/**
	 * Set once the user cancels or the fragment is destroyed, so a pending storage path lookup no
	 * longer starts the download or dismisses the dialog.
	 */
	private volatile boolean downloadAborted;

	/**
	 * Starts as Idle; in this class it changes only when onCreate restores it from saved state,
	 * and it decides which branch updateStateUi takes.
	 */
	private DownloadState state = Idle.INSTANCE;

	public static DownloadProgressDialog newInstance(final ContentPackage contentPackage, final String contentId,
			final boolean hasProgress) {
		final DownloadProgressDialog dialog = new DownloadProgressDialog();
		final Bundle args = new Bundle();
		args.putParcelable(DOWNLOAD_CONTENT_PACKAGE, contentPackage);
		args.putString(DOWNLOAD_CONTENT_ID, contentId);
		args.putBoolean(DOWNLOAD_HAS_PROGRESS, hasProgress);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	protected void performInjection(final PurpleActivityComponent activityComponent) {
		activityComponent.inject(this);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments must come from newInstance: a missing bundle, id or package makes checkNotNull
		// throw NullPointerException here.
		final Bundle bundle = Preconditions.checkNotNull(getArguments());
		this.contentId = Preconditions.checkNotNull(bundle.getString(DOWNLOAD_CONTENT_ID));
		this.contentPackage = Preconditions.checkNotNull(bundle.getParcelable(DOWNLOAD_CONTENT_PACKAGE));
		this.hasProgress = bundle.getBoolean(DOWNLOAD_HAS_PROGRESS);

		// A saved state string that matches none of the cases leaves the state as Idle.
		if (savedInstanceState != null && savedInstanceState.containsKey(DOWNLOAD_STATE)) {
			final String stateType = savedInstanceState.getString(DOWNLOAD_STATE);
			switch (stateType) {
				case STATE_IDLE:
					this.state = Idle.INSTANCE;
					break;
				case STATE_DOWNLOADING:
					ContentPackage downloadingContentPackage = savedInstanceState.getParcelable(STATE_CONTENT_PACKAGE);
					downloadingContentPackage = Preconditions.checkNotNull(downloadingContentPackage);
					// The saved package replaces the one from the arguments, so cancellation and
					// state lookups use the package that was downloading.
					this.contentPackage = downloadingContentPackage;
					this.state = new Downloading(downloadingContentPackage);
					break;
				case STATE_ERROR:
					String errorMessage = savedInstanceState.getString(DOWNLOAD_ERROR_MESSAGE);
					errorMessage = Preconditions.checkNotNull(errorMessage);
					this.state = new Error(errorMessage);
					break;
			}
		}

		// Back presses cannot dismiss the dialog; only its buttons and the download states close
		// it.
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		View canvas;
		if (this.hasProgress) {
			canvas = inflater.inflate(layout.fragment_download_progress_dialog, null, false);

			this.bytesTextView = (TextView) ViewUtils.findView(canvas, id.txt_download_progress_bytes);
			this.remainingTextView = (TextView) ViewUtils.findView(canvas, id.txt_download_progress_remaining);
			this.progressBar = (ProgressBar) ViewUtils.findView(canvas, id.progress_download);

			// A maximum of 100 lets scaled percentages go straight into setProgress.
			this.progressBar.setMax(100);
		} else {
			canvas = inflater.inflate(layout.fragment_download_no_progress_dialog, null, false);

			this.bytesTextView = (TextView) ViewUtils.findView(canvas, id.txt_download_progress_bytes);
			this.progressBar = (ProgressBar) ViewUtils.findView(canvas, id.progress_download);
		}

		// Both layouts start with a spinning bar; updateProgress switches it to determinate only
		// for the progress layout, once a non-negative remaining time arrives.
		this.progressBar.setIndeterminate(true);

		// OK only cancels; updateForState and updateStateUi show it only after a failure or an
		// error.
		this.dialog = new AlertDialog.Builder(getActivity()).setView(canvas)
				.setTitle(string.download_progress_dialog_default_status_android)
				.setPositiveButton(string.ok, ((dialog, which) -> dialog.cancel()))
				.setNegativeButton(string.cancel, (dialog, which) -> {
					// Set before cancelling, so a storage path lookup still pending will not start
					// the download after the user cancelled.
					this.downloadAborted = true;
					if (this.contentPackage != null) {
						this.contentManager.cancelDownload(this.contentPackage.getId(), this.contentPackage.getVersion());
					}
					dialog.cancel();
				})
				.create();

		this.dialog.setCanceledOnTouchOutside(false);

		return this.dialog;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs on each creation, including recreation; startDownload starts a download only from
		// states in which none is queued or running.
		startDownload();
	}

	@Override
	public void onStart() {
		super.onStart();

		final Resources resources = getResources();

		// Title and divider are looked up by their platform ids and tinted purple; the null checks
		// skip either one when the dialog has no such view.
		final TextView alertTitle = (TextView) ViewUtils.findView(getDialog(), resources.getIdentifier("alertTitle", "id", "android"));
		final Context context = getContext();
		if (alertTitle != null) {
			alertTitle.setTextColor(ContextCompat.getColor(context, color.purple));
		}
		final View titleDivider = ViewUtils.findView(getDialog(), resources.getIdentifier("titleDivider", "id", "android"));
		if (titleDivider != null) {
			titleDivider.setBackgroundColor(ContextCompat.getColor(context, color.purple));
		}

		// Events arrive only between onStart and onStop; updateStateUi then catches up with any
		// state change that happened while the dialog was stopped.
		this.contentManager.addListener(this);
		updateStateUi();
	}

	@Override
	public void onStop() {
		super.onStop();

		this.contentManager.removeListener(this);
	}

	@Override
	public void onDestroy() {
		// Set before super, so a storage path result that arrives after destruction neither starts
		// the download nor calls dismiss.
		this.downloadAborted = true;
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// The state type is saved together with its payload: the package for Downloading, the
		// message for Error, nothing extra for Idle.
		if (this.state instanceof Idle) {
			outState.putString(DOWNLOAD_STATE, STATE_IDLE);
		} else if (this.state instanceof Downloading) {
			outState.putString(DOWNLOAD_STATE, STATE_DOWNLOADING);
			outState.putParcelable(STATE_CONTENT_PACKAGE, ((Downloading) this.state).getContentPackage());
		} else if (this.state instanceof Error) {
			outState.putString(DOWNLOAD_STATE, STATE_ERROR);
			outState.putString(DOWNLOAD_ERROR_MESSAGE, ((Error) this.state).getMessage());
		}
	}

	@Override
	public void onDownloadProgress(final ContentPackage contentPackage, final int percentageDone, final long bytesPerSecond,
			final long remainingSeconds) {
		// The manager reports on every package, so events are matched on the id alone, without the
		// version.
		if (contentPackage.getId().equals(this.contentId)) {
			logger.debug("onDownloadProgress[contentPackage={}, percentageDone={}, bytesPerSecond={}, remainingSeconds={}",
					contentPackage, percentageDone, bytesPerSecond, remainingSeconds);
			// The flag passed to DeviceUtils.scaleProgress tells it whether the percentage belongs
			// to the download or to the post-processing phase.
			updateProgress(DeviceUtils.scaleProgress(percentageDone, true), bytesPerSecond, remainingSeconds);
		}
	}

	@Override
	public void onPostProcessingProgress(final ContentPackage contentPackage, final int percentageDone, final long bytesPerSecond, final long remainingSeconds) {
		if (contentPackage.getId().equals(this.contentId)) {
			logger.debug("onPostProcessingProgress[contentPackage={}, percentageDone={}",
					contentPackage, percentageDone);
			updateProgress(DeviceUtils.scaleProgress(percentageDone, false), bytesPerSecond, remainingSeconds);
		}
	}

	@Override
	public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState,
			ContentPackageState newState, Object payload) {
		if (contentPackage.getId().equals(this.contentId)) {
			logger.debug("onContentPackageStateChanged[contentPackage={}, oldState={}, newState={}",
					contentPackage, oldState, newState);
			// State changes drive the title and buttons; completion or cancellation closes the
			// dialog.
			updateForState(newState);
		}
	}

	/**
	 * UNAVAILABLE when no package is known; otherwise the manager's state for this package's id
	 * and version.
	 */
	public ContentPackageState getContentPackageState() {
		if (contentPackage == null) {
			return ContentPackageState.UNAVAILABLE;
		}
		return this.contentManager.getContentPackageState(contentPackage.getId(), contentPackage.getVersion());
	}

	public ContentPackage getContentPackage() {
		return this.contentPackage;
	}

	private void updateStateUi() {
		// Idle and Downloading both defer to the manager's live state; Error shows the saved
		// message, hides the bar and leaves only OK.
		if (this.state instanceof Idle || this.state instanceof Downloading) {
			updateForState(getContentPackageState());
		} else if (this.state instanceof Error) {
			this.dialog.setTitle(((Error) this.state).getMessage());
			this.progressBar.setVisibility(View.GONE);
			setPositiveButtonVisible(true);
			setNegativeButtonVisible(false);
		} else {
			throw new IllegalStateException("Unknown state " + this.state);
		}
	}

	private void startDownload() {
		// Unavailable, cancelled, incomplete, failed and complete states start a fresh download;
		// queued, in progress and post-processing fall to default and leave the running download
		// alone.
		final ContentPackageState state = getContentPackageState();
		switch (state) {
			case UNAVAILABLE:
			case DOWNLOAD_CANCELLED:
			case INCOMPLETE:
			case DOWNLOAD_FAILED:
			case DOWNLOAD_COMPLETE:
				if (this.contentPackage != null) {
					// The storage path is looked up on the manager's scheduler; the result handler
					// starts the download and the error handler logs and dismisses, each only
					// while downloadAborted is false.
					this.contentManager.getStoragePath(this.contentPackage.getId())
							.subscribeOn(this.contentManager.getScheduler())
							.subscribe(storagePath -> {
								if (!this.downloadAborted) {
									this.contentManager.startDownload(storagePath, this.contentPackage);
								}
							}, throwable -> {
								logger.warn("Could not start download: {}", throwable.getMessage(), throwable);
								if (!this.downloadAborted) {
									dismiss();
								}
							});
				}
				break;
			default:
				break;
		}
	}

	/**
	 * For example DOWNLOAD_IN_PROGRESS sets the in-progress title with only Cancel visible, while
	 * DOWNLOAD_FAILED hides the progress views and leaves only OK; INCOMPLETE, which has no case
	 * here, changes nothing.
	 */
	private void updateForState(final ContentPackageState state) {
		switch (state) {
			case DOWNLOAD_QUEUED:
				this.dialog.setTitle(string.download_progress_dialog_status_is_queued_android);
				setPositiveButtonVisible(false);
				setNegativeButtonVisible(true);
				break;
			case DOWNLOAD_IN_PROGRESS:
				this.dialog.setTitle(string.download_progress_dialog_status_in_progress_android);
				setPositiveButtonVisible(false);
				setNegativeButtonVisible(true);
				break;
			case DOWNLOAD_POST_PROCESSING:
				this.dialog.setTitle(string.download_progress_dialog_status_post_processing_android);
				setPositiveButtonVisible(false);
				setNegativeButtonVisible(true);
				break;
			case DOWNLOAD_CANCELLED:
			case DOWNLOAD_COMPLETE:
				dismiss();
				break;
			case DOWNLOAD_FAILED:
				this.dialog.setTitle(string.download_progress_dialog_status_failed_android);
				this.progressBar.setVisibility(View.GONE);
				this.bytesTextView.setVisibility(View.GONE);
				// The layout without progress has no remaining-time view
				if (this.remainingTextView != null) {
					this.remainingTextView.setVisibility(View.GONE);
				}
				setPositiveButtonVisible(true);
				setNegativeButtonVisible(false);
				break;
			case UNAVAILABLE:
				this.dialog.setTitle(string.download_progress_dialog_status_connecting_android);
				setPositiveButtonVisible(false);
				setNegativeButtonVisible(true);
				break;
		}
	}

	private void setPositiveButtonVisible(final boolean visible) {
		if (visible) {
			this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
		} else {
			this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
		}
	}

	private void setNegativeButtonVisible(final boolean visible) {
		if (visible) {
			this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
		} else {
			this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
		}
	}

	/**
	 * The speed text, formatted by DeviceUtils.formatFileSize, is set on every call; the bar and
	 * remaining time change only with the progress layout and remainingSeconds >= 0, so a negative
	 * value keeps the bar indeterminate. A remainingSeconds of 125 is shown as "02:05".
	 */
	private void updateProgress(final int progress, final long bytesPerSecond, final long remainingSeconds) {
		this.bytesTextView.setText(getString(string.download_progress_dialog_download_speed_android, DeviceUtils.formatFileSize(bytesPerSecond)));
		if (this.hasProgress && remainingSeconds >= 0) {
			this.progressBar.setIndeterminate(false);
			this.progressBar.setProgress(progress);
			this.remainingTextView.setText(getString(string.download_progress_dialog_remaining_time_android, DateUtils.formatElapsedTime(remainingSeconds)));
		}
	}
}
