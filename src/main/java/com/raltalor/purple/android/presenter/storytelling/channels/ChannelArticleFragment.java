/*
 * Shows one channel article: the fragment inflates a loader layout with a progress bar, builds an
 * IssueContentPresenter from the issue id in its arguments, and acts as that presenter's view.
 * When the presenter reports a loaded bundle, the issue is fetched from KioskManager and a content
 * fragment from StorytellingFragmentFactory is placed in the child container. Tracking parameters
 * are then read back from that child. Failures appear as snackbars or as a new-version dialog. The
 * dialog and snackbar results call back into the presenter to reload, download or resume.
 */
package com.raltalor.purple.android.presenter.storytelling.channels;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalor.purple.android.app.BackStackListener.ToolbarState;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.DialogResultListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.mvp.Presenter;
import com.raltalor.purple.android.commons.util.DialogFragmentUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.NewArticleVersionDialogFragment;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.TocSettings;
import com.raltalor.purple.android.presenter.AnalyticsTracker;
import com.raltalor.purple.android.presenter.storytelling.BaseStorytellingFragment;
import com.raltalor.purple.android.presenter.storytelling.MagazinePresenterFragment;
import com.raltalor.purple.android.presenter.storytelling.StorytellingFragmentFactory;
import com.raltalor.purple.android.presenter.storytelling.tracking.ContentOpenedEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads a channel article and shows it in a storytelling content fragment.
 */
public class ChannelArticleFragment extends BaseStorytellingFragment
		implements DialogResultListener, ChannelArticleView
{

	private static final Logger logger = LoggerFactory
			.getLogger(ChannelArticleFragment.class);

	/**
	 * Single snackbar slot. showSnackbar checks it so snackbars do not stack, and dismissSnackbar
	 * clears its callback before dismissing it.
	 */
	Snackbar snackbar;

	protected KioskSettings kioskSettings;

	protected ContentManager contentManager;

	protected KioskPurchasesManager purchasesManager;

	protected ConnectivityService connectivityService;

	protected KioskManager kioskManager;

	protected AnalyticsTracker analyticsTracker;

	protected StorytellingFragmentFactory fragmentFactory;

	private ProgressBar progressBar;
	/**
	 * Read from the arguments in onCreate. It is passed to every presenter this fragment creates,
	 * and to KioskManager.getIssue when content arrives.
	 */
	private String issueId;

	@Override
	public Presenter getHolder()
	{
		// Each call builds a new IssueContentPresenter rather than returning a stored one. The
		// calls in this file reach the presenter through getPresenter instead.
		return createIssuePresenter();
	}

	/**
	 * Copies the issue's identifiers, name, version and alias, plus the TOC style ordinal and the
	 * page-label flag, into the arguments so they survive fragment recreation. Only ARG_ISSUE_ID
	 * is read back in this class.
	 */
	public static ChannelArticleFragment newInstance(Issue issue, TocSettings tocSettings)
	{
		ChannelArticleFragment fragment = new ChannelArticleFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ARG_ISSUE_ID", issue.getIssueId());
		bundle.putString("ARG_CONTENT_ID", issue.getId());
		bundle.putString("ARG_CONTENT_NAME", issue.getName());
		bundle.putInt("ARG_CONTENT_VERSION", issue.getVersion());
		bundle.putString("ARG_CONTENT_ALIAS", issue.getAlias());
		bundle.putInt("ARG_TOC_STYLE", tocSettings.getStyle().ordinal());
		bundle.putBoolean("ARG_TOC_PAGE_LABELS_ENABLED", tocSettings.isPageLabelsEnabled());
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void attachContext(Context context)
	{
		super.attachContext(context);
		// Injection fills the protected collaborator fields that createIssuePresenter and
		// onContentLoaded depend on. It runs after the base class has attached the context.
		component.inject(this);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// issueId is assigned before super.onCreate, so it is already present if the presenter is
		// created during base-class setup. createIssuePresenter passes it straight to the
		// presenter.
		issueId = getArguments().getString("ARG_ISSUE_ID");
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		return inflater.inflate(AppResources.layout.fragment_channel_article_content_loader,
				container, false);
	}

	@Override
	protected void onViewReady(View view, Bundle savedInstanceState)
	{
		super.onViewReady(view, savedInstanceState);
		// The progress bar exists only once the view is ready. setProgress, showProgress and
		// hideProgress dereference it, so they must not run before this point.
		progressBar = (ProgressBar) ViewUtils.findView(view, AppResources.id.progress_loading);
		ViewUtils.setProgressColor(progressBar, AppResources.color.presenter_progress_color);
	}

	public IssueContentPresenter createIssuePresenter()
	{
		return new IssueContentPresenter(issueId, kioskSettings, contentManager, kioskManager,
				connectivityService, purchasesManager);
	}

	@Override
	public Map<String, String> getActionHandler()
	{
		// Tracking details come from the child content fragment only when it is a
		// MagazinePresenterFragment. Before content is loaded, or for any other child type, an
		// empty map is used, so the result then holds only SHARE_NAME.
		final FragmentManager fragmentManager = this.getChildFragmentManager();
		final Fragment fragment =
				fragmentManager.findFragmentById(AppResources.id.container_fragment);
		Map<String, String> details;
		if (fragment instanceof MagazinePresenterFragment)
		{
			final MagazinePresenterFragment magazinePresenterFragment =
					(MagazinePresenterFragment) fragment;
			details = magazinePresenterFragment.getTrackingParams();
		}
		else
		{
			details = Collections.emptyMap();
		}

		// The capacity leaves room for the extra key. SHARE_NAME is put after putAll, so it
		// replaces any SHARE_NAME the child supplied. Its value is a template string with
		// placeholders, not a resolved name.
		final HashMap<String, String> customTrackingData = new HashMap<>(details.size() + 1);
		customTrackingData.putAll(details);
		customTrackingData.put("SHARE_NAME", "{{PUBLICATION_NAME}} - {{CONTENT_NAME}}");
		return customTrackingData;
	}

	@Override
	public void onContentLoaded(final ContentBundle bundle)
	{
		logger.debug("setContentBundle[contentBundle={}]", bundle);
		final FragmentManager fragmentManager = ChannelArticleFragment.this.getChildFragmentManager();
		final Fragment contentFragment =
				fragmentManager.findFragmentById(AppResources.id.container_fragment);
		// Content is attached only when the container is empty, so a repeated load callback does
		// not replace a fragment that is already showing.
		if (contentFragment == null)
		{
			// The issue is fetched asynchronously. On success, the content fragment is built with
			// the presenter's current issue version and the loaded bundle, swapped into the
			// container, and a ContentOpenedEvent is tracked. On failure the error is only logged,
			// and the loader layout stays as it is.
			kioskManager.getIssue(issueId).subscribe(issue -> {
				final TocSettings tocSettings = issue.getPublication().getTocSettings();
				final Fragment fragment =
						fragmentFactory.createContentFragment(issue.getId(),
								((IssueContentPresenter) getPresenter()).getIssueVersion(),
								issue.getAlias(), issue.getPublication().getId(), bundle, true,
								tocSettings.getStyle(), tocSettings.isPageLabelsEnabled());
				fragmentManager.beginTransaction()
						.replace(AppResources.id.container_fragment, fragment).commit();
				analyticsTracker
						.track(new ContentOpenedEvent(issue.getIssueId(), issue.getName()));
			}, (throwable) -> {
				logger.warn("Could not open issue pager for article: {}", issueId, throwable);
			});
		}
	}

	@Override
	public void showLoadError()
	{
		// Shown only while the fragment is visible to the user. With backOnClick set to true,
		// tapping the action updates the kiosk and navigates back instead of resuming the
		// download.
		if (getUserVisibleHint())
		{
			showSnackbar(AppResources.string.channel_article_not_found_title,
					AppResources.string.update_kiosk, true);
		}
	}

	@Override
	public void showError()
	{
		// The progress bar is hidden even when the fragment is not visible, so for hidden pages
		// only the snackbar is skipped.
		hideProgress();
		if (getUserVisibleHint())
		{
			showErrorSnackbar(AppResources.string.download_failed);
		}
	}

	@Override
	public void showNotEnoughSpace()
	{
		hideProgress();
		if (getUserVisibleHint())
		{
			showErrorSnackbar(AppResources.string.dialog_download_not_enough_space_title);
		}
	}

	@Override
	public void showNoConnection()
	{
		hideProgress();
		if (getUserVisibleHint())
		{
			showErrorSnackbar(AppResources.string.dialog_offline_title);
		}
	}

	@Override
	public void showOutdatedIssue()
	{
		hideProgress();
		// The dialog's answer is handled in onDialogResult, which reloads the content or downloads
		// the issue through the presenter.
		DialogFragmentUtils.showDialog(
				getChildFragmentManager(), NewArticleVersionDialogFragment.TAG,
				NewArticleVersionDialogFragment::newInstance);
	}

	@Override
	public ToolbarState getToolbarState()
	{
		return null;
	}

	@Override
	public void dismissSnackbar()
	{
		if (snackbar != null)
    	{
           // Removing the callback first keeps onDismissed from running, so a programmatic
           // dismissal cannot reach the resumeDownload path.
           snackbar.setCallback(null);
           snackbar.dismiss();
    	}
	}

	@Override
	public void setProgress(boolean indeterminate, int progress)
	{
		progressBar.setIndeterminate(indeterminate);
		// The progress value is applied only in determinate mode. In indeterminate mode the
		// previous value is left as it was.
		if (!indeterminate)
		{
			progressBar.setProgress(progress);
		}
	}

	@Override
	public void showPaidArticleError()
	{
		Activity activity = getActivity();
		// Shows a fixed message and finishes the hosting activity, so the article screen closes
		// instead of staying on the loader.
		Toast.makeText(activity, "Cannot open paid article", Toast.LENGTH_LONG).show();
		activity.finish();
	}

	@Override
	public void closeActivity()
	{
		getActivity().finish();
	}

	@Override
	public void showProgress()
	{
		progressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgress()
	{
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onDialogResult(final DialogFragment fragment, final int resultCode)
	{
		// Only NewArticleVersionDialogFragment results are handled. The positive button reloads
		// the content, a result code of 0 starts an issue download, and every other code is
		// ignored.
		if (fragment instanceof NewArticleVersionDialogFragment)
		{
			if (resultCode == DialogInterface.BUTTON_POSITIVE)
			{
				((IssueContentPresenter) getPresenter()).reloadContent();
			}
			else if (resultCode == 0)
			{
				((IssueContentPresenter) getPresenter()).downloadIssue();
			}
		}
	}
	
	private void showErrorSnackbar(int resId)
	{
		showSnackbar(resId, AppResources.string.retry, false);
	}
	
	private void showSnackbar(int resId, int actionResId, final boolean backOnClick)
	{
		// While a snackbar is visible, new ones are blocked, so a second error during that time is
		// dropped rather than queued.
		if (snackbar != null && snackbar.isShown())
		{
			// do not create multiple instances of snackbar
			return;
		}
		final View view = getView();
		if (view == null)
		{
			// Avoid showing the snackbar if the fragment's view is not inflated/visible
			return;
		}
		// The snackbar does not time out. It stays until it is dismissed, for example through its
		// action or through dismissSnackbar.
		snackbar = Snackbar.make(view, resId, Snackbar.LENGTH_INDEFINITE);
		final View snackbarView = snackbar.getView();
		final Context context = view.getContext();
		snackbarView.setBackgroundColor(ContextCompat.getColor(context,
				AppResources.color.kiosk_channel_article_pager_snackbar_background_color));
		final TextView textView = (TextView) ViewUtils.findView(snackbarView, AppResources.id.snackbar_text);
		textView.setTextColor(ContextCompat.getColor(context,
				AppResources.color.kiosk_channel_article_pager_snackbar_text_color));
		// With backOnClick, the action refreshes the kiosk and leaves through the activity's back
		// handling. Otherwise the click does nothing itself, and the retry happens in onDismissed
		// below.
		snackbar.setAction(actionResId, new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (backOnClick)
				{
					kioskManager.updateKiosk();
					final FragmentActivity activity = getActivity();
					if (activity != null)
					{
						activity.onBackPressed();
					}
				}
			}
		});
    	snackbar.setCallback(new Snackbar.Callback()
    	{
    		@Override
    		public void onDismissed(Snackbar snackbar, int event)
    		{
    			// 1: dismissed through the action button
    			if (event == 1)
    			{
    			    if (! backOnClick)
                    {
                        // Retry path for error snackbars: once the action has dismissed the
                        // snackbar, the presenter resumes the interrupted download.
                        final IssueContentPresenter contentManager =
                            (IssueContentPresenter) getPresenter();
                        contentManager.resumeDownload();
                    }
    			}
    		}
    	});
		snackbar.show();
	}
}
