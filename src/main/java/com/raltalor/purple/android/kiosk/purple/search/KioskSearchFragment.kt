/*
 * Shows search results for a phrase and turns a tapped page hit into the right action. newInstance
 * puts a random id and the phrase into the arguments; the id keys this fragment's ViewModel, and
 * the phrase goes into the injected search component. onViewCreated watches the ViewModel's search
 * state: Init starts the search, and the other states switch between the progress, retry and
 * result views. Taps travel from the adapter's stream through LiveData into
 * onPageResultItemClicked, which opens the issue, moves the parent to a page, or shows a purchase
 * or download dialog. A confirmed download dialog comes back through onDialogResult.
 */
package com.raltalor.purple.android.kiosk.purple.search

import android.app.Activity
import android.arch.lifecycle.LiveDataReactiveStreams
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.raltalor.purple.android.app.BackStackListener
import com.raltalor.purple.android.app.menu.AppMenuManager
import com.raltalor.purple.android.app.purple.ItemSelector
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.app.purple.issues.ChannelIssueKt
import com.raltalor.purple.android.app.purple.kiosk.ContentOpener
import com.raltalor.purple.android.commons.DialogResultListener
import com.raltalor.purple.android.commons.ext.LiveDataExtKt
import com.raltalor.purple.android.kiosk.IssueState
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.kiosk.KioskPurchasesManager
import com.raltalor.purple.android.kiosk.KioskSettings
import com.raltalor.purple.android.kiosk.purple.HasPurpleKioskContextComponent
import com.raltalor.purple.android.kiosk.purple.KioskConfig
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory
import com.raltalor.purple.android.kiosk.purple.KioskSearchFragmentComponent
import com.raltalor.purple.android.kiosk.purple.KioskUtils
import com.raltalor.purple.android.kiosk.purple.PaidIssueDialogFragment
import com.raltalor.purple.android.kiosk.purple.PurpleKioskBaseFragment
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl
import com.raltalor.purple.android.kiosk.purple.PurpleKioskModule
import com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk.IssueOpenedEvent
import com.raltalor.purple.android.kiosk.purple.model.network.DisplayableSearchResult
import com.raltalor.purple.android.kiosk.purple.model.network.IssuePageResult

import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_kiosk_search.*
import mu.KLogging
import java.util.UUID
import javax.inject.Inject

/**
 * UI for searching issues by a search phrase. Selecting a page result opens the issue at the
 * found page or shows a download or purchase dialog, depending on the state of the issue.
 */
class KioskSearchFragment : PurpleKioskBaseFragment(), View.OnClickListener, DialogResultListener {

    companion object :
            KLogging() {

        private const val ARG_ID = "ARG_ID"
        private const val ARG_SEARCH_PHRASE = "ARG_SEARCH_PHRASE"

        /**
         * The id lives in the arguments, so a fragment recreated from them reads the same key and
         * gets back the same ViewModel and search state instead of searching again.
         */
        fun newInstance(searchPhrase: String) = KioskSearchFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_ID, UUID.randomUUID().toString())
                putString(ARG_SEARCH_PHRASE, searchPhrase)
            }
        }
    }

    override fun createKioskContextActivityComponent(
            parentFragment: Fragment?,
            context: Context
    ): PurpleKioskContextActivityComponent {
        // Falls back to the base component when the application is not a ContentOpener or its
        // kiosk context provides no Purple component.
        if (context.applicationContext is ContentOpener) {
            val applicationContext = context.applicationContext as ContentOpener
            val kioskContext = applicationContext.getKioskContext()
            if (kioskContext is HasPurpleKioskContextComponent) {
                // activity!! throws if this runs while the fragment is detached, so it relies on
                // being called with an attached activity.
                return kioskContext.purpleKioskContextComponent.activityComponentBuilder()
                        .activity(activity!!)
                        .purpleKioskModule(PurpleKioskModule(activity, fragmentManager))
                        .build()
            }
        }
        return super.createKioskContextActivityComponent(parentFragment, context)
    }

    private lateinit var searchFragmentComponent: KioskSearchFragmentComponent

    @Suppress("unused")
    @Inject
    lateinit var kioskManager: KioskManagerImpl

    @Suppress("unused")
    @Inject
    lateinit var issueContentManager: KioskSettings

    @Suppress("unused")
    @Inject
    lateinit var kioskContext: KioskContext

    @Suppress("unused")
    @Inject
    lateinit var kioskPurchasesManager: KioskPurchasesManager

    @Suppress("unused")
    @Inject
    lateinit var kioskFragmentFactory: KioskFragmentFactory

    @Suppress("unused")
    @Inject
    lateinit var appMenuManager: AppMenuManager

    @Suppress("unused")
    @Inject
    lateinit var kioskConfigurationManager: KioskConfig

    /**
     * Built on first access, which is in onCreate; context!! needs the fragment to be attached by
     * then.
     */
    private val searchResultAdapter by lazy {
        SearchResultAdapter(
                context!!,
                appMenuManager,
                this
        )
    }
    /**
     * The !! calls throw if the fragment was not created through newInstance, because only
     * newInstance stores ARG_ID.
     */
    private val searchId by lazy {
        arguments!!.getString(ARG_ID)!!
    }

    /**
     * Can be null or empty, which getToolbarState checks before it uses the phrase in the title.
     */
    private val searchPhrase by lazy {
        arguments!!.getString(ARG_SEARCH_PHRASE)
    }

    private val searchViewModel by lazy {
        // Looks up the ViewModel under searchId, so two search fragments never share search state.
        ViewModelProviders.of(this, viewModelFactory)[searchId, KioskSearchFragmentViewModel::class.java]
    }

    override fun performInjection(component: PurpleKioskContextActivityComponent) {
        // The parent's label becomes the current issue id in the component. It is null when the
        // parent is not an ItemSelector.
        val parentFragment = (parentFragment as? ItemSelector)
        val label = parentFragment?.label
        searchFragmentComponent = component.searchComponentBuilder()
                .bindSearchPhrase(searchPhrase)
                .bindCurrentIssueId(label)
                .build()
        searchFragmentComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // LATEST keeps only the newest tap while the observer is behind, so a burst of taps opens
        // at most the last one, not a queue.
        val pageResults = searchResultAdapter.pageResults()
                .toFlowable(BackpressureStrategy.LATEST)
        // The LiveData observer passes taps on only while this fragment's lifecycle is active, and
        // null values are dropped.
        LiveDataExtKt.observeWith(LiveDataReactiveStreams.fromPublisher(pageResults), this) {
                    if (it != null) {
                        onPageResultItemClicked(it)
                    }
                }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_kiosk_search, container, false)

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        with(recycler_search_results) {
            layoutManager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
            adapter = searchResultAdapter
        }
        btn_retry.setOnClickListener(this)
        // The empty text stays hidden until a Results state arrives, so it never shows during
        // loading.
        txt_empty_search_result_view.visibility = View.GONE
        // LiveData sends the current value again when the view is recreated. A state already past
        // Init is then drawn again, and search() is not called a second time.
        LiveDataExtKt.observeWith(searchViewModel.searchState, this) { searchState ->
            when (searchState) {
                KioskSearchFragmentViewModel.SearchState.Init     -> searchViewModel.search()
                KioskSearchFragmentViewModel.SearchState.Loading  -> showLoading()
                KioskSearchFragmentViewModel.SearchState.Offline  -> showError(offline = true)
                is KioskSearchFragmentViewModel.SearchState.Results -> showSearchResults(searchState.searchResults)
                is KioskSearchFragmentViewModel.SearchState.Error -> showError(offline = false)
            }
        }
    }

    override fun getToolbarState(): BackStackListener.ToolbarState? {
        // Example: state Results with phrase "tax" gives the "results for tax" string. A null or
        // empty phrase, or any other state, gives the generic search title.
        val title = when {
            searchViewModel.searchState.value is KioskSearchFragmentViewModel.SearchState.Results && !TextUtils.isEmpty(
                    searchPhrase
            ) -> getString(
                    R.string.search_results_for_android,
                    searchPhrase
            )
            else                                                                  -> getString(R.string.search_for)
        }
        return BackStackListener.ToolbarState(
                true,
                false,
                false,
                title,
                false,
                false,
                true,
                false
        )
    }

    override fun onDialogResult(
            fragment: DialogFragment,
            resultCode: Int
    ) {
        // Only an OK result from the download dialog does anything. Other dialogs and cancels are
        // ignored.
        if (fragment is IssueDownloadDialogFragment && resultCode == Activity.RESULT_OK) {
            val issueId = fragment.issueId
            // Loads the kiosk on the io scheduler and handles it on the main thread, because the
            // branches below show fragments or start downloads.
            kioskManager.getKiosk()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                                   val issue = KioskUtils.findIssueById(
                                           it,
                                           issueId
                                   )
                                   // A purchased issue is downloaded directly. Otherwise the user
                                   // is sent to the publication screen, where the purchase can
                                   // happen.
                                   if (kioskPurchasesManager.isPurchased(issue)) {
                                       issueContentManager.download(
                                               issue
                                       )
                                   } else {
                                       val publicationFragment = kioskFragmentFactory.createPublicationFragment(
                                               issue!!.id,
                                               false
                                       )
                                       kioskContext.showFragment(publicationFragment)
                                   }
                               }, { throwable ->
                                   logger.warn("Could not handle dialog fragment {} dismiss with code {}", fragment, resultCode, throwable)
                               })
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Retry runs the same search again, and its result comes back through the searchState
            // observer.
            R.id.btn_retry -> searchViewModel.search()
        }
    }

    override fun clearViews() {
        //nothing to do
    }

    /**
     * Hides the retry block so a new attempt does not show the old error next to the spinner.
     */
    private fun showLoading() {
        container_retry.visibility = View.GONE
        progress_search.visibility = View.VISIBLE
    }

    private fun showSearchResults(searchResults: List<DisplayableSearchResult>) {
        // Sets the activity title to the results title as soon as results arrive, even when the
        // list is empty.
        setActivityTitle(getString(R.string.search_results_for_android, searchPhrase))
        progress_search.visibility = View.GONE
        if (searchResults.isEmpty()) {
            txt_empty_search_result_view.visibility = View.VISIBLE
        } else {
            txt_empty_search_result_view.visibility = View.GONE
        }
        // The adapter gets the list in every case, including an empty one.
        searchResultAdapter.setResults(searchResults)
    }

    /**
     * Offline gets its own message. Any other failure shows the generic unknown-error text, and
     * both show the retry button.
     */
    private fun showError(offline: Boolean) {
        if (offline) {
            txt_error_message.setText(R.string.kiosk_search_error_offline)
        } else {
            txt_error_message.setText(R.string.search_error_unknown)
        }
        progress_search.visibility = View.GONE
        container_retry.visibility = View.VISIBLE
    }

    /**
     * Chooses an action from issue state. Current or channel issues open, unless they are paid and
     * unbought, which shows the purchase dialog. Other issues show the download dialog unless they
     * are already downloading. Example: a CURRENT, purchased issue whose id equals the parent's
     * label only calls selectIndex(pageIndex). A non-channel issue in DOWNLOAD_QUEUED does
     * nothing.
     */
    private fun onPageResultItemClicked(pageResult: IssuePageResult) {
        val searchResult = pageResult.issueSearchResult
        val issue = searchResult.issue
        val isPaid = issue.isPaid
        val isPurchased = kioskPurchasesManager.isPurchased(issue)
        val issueState = issueContentManager.getIssueState(issue)
        val isIssueCurrent = issueState === IssueState.CURRENT
        // Queued, running and post-processing downloads all count as downloading, so a tap on them
        // does nothing.
        val isIssueDownloading = issueState === IssueState.DOWNLOADING || issueState === IssueState.DOWNLOAD_QUEUED || issueState === IssueState.POST_PROCESSING
        val isChannelIssue = KioskUtils.isChannelIssue(issue)

        if ((isIssueCurrent || isChannelIssue)) {
            if (isPaid && !isPurchased) {
                // Whether purchase options exist for this issue under the kiosk config is passed
                // as the dialog's third argument.
                val isChannelMagazine = ChannelIssueKt.purchaseOptionsAvailable(issue, kioskConfigurationManager)
                PaidIssueDialogFragment.newInstance(
                        issue,
                        false,
                        isChannelMagazine
                ).show(childFragmentManager, PaidIssueDialogFragment.TAG)
            } else {
                val pageIndex = pageResult.pageIndex
                val parentFragment = parentFragment
                // the issue is already shown by the parent, so only jump to the found page
                if (parentFragment is ItemSelector && searchResult.issueId == parentFragment.label) {
                    parentFragment.selectIndex(pageIndex)
                } else {
                    val bundle: Bundle
                    // Channel issues are built with a null page, while regular issues carry the
                    // found page index, so only regular issues open at the hit.
                    if (isChannelIssue) {
                        bundle = KioskUtils.buildChannelArguments(issue, null, isPurchased)
                    } else {
                        bundle = KioskUtils.buildIssueArguments(issue, pageIndex, isPurchased)
                    }
                    // Adds the issue info bundle under EXTRA_CONTENT_METADATA, next to the opening
                    // arguments.
                    bundle.putBundle("EXTRA_CONTENT_METADATA", KioskUtils.buildIssueInfoArguments(issue))
                    kioskContext.openIssue(issue.id, issue.version, issue.alias, bundle)
                    // The opened event is sent only when a kiosk listener is set.
                    kioskContext.kioskListener?.onFirstEvent(IssueOpenedEvent(issue))
                }
            }
        } else if (!isIssueDownloading) {
            // The dialog is shown on the child fragment manager, and its OK result comes back to
            // onDialogResult with the issue id.
            IssueDownloadDialogFragment.newInstance(
                    issue,
                    isPurchased
            ).show(childFragmentManager, IssueDownloadDialogFragment.TAG)
        }
    }

    /**
     * Nothing extra is saved because the search state lives in the ViewModel, found again through
     * the id in the arguments.
     */
    override fun saveState(savedInstanceState: Bundle) {
        //nothing to do
    }
}
