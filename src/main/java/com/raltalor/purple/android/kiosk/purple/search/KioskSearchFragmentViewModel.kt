/*
 * Runs a phrase search for the search screen and publishes its progress as a SearchState in
 * LiveData. search() first checks connectivity. It then zips the server answer with the first
 * kiosk the kiosk manager emits, keeps the results whose issue exists in that kiosk and has pages,
 * and flattens them into one list of rows. The work runs on the io scheduler and the state is set
 * on the main thread. A CompositeDisposable holds the subscription; a new search clears it and
 * onCleared disposes it.
 */
package com.raltalor.purple.android.kiosk.purple.search

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import com.raltalor.purple.android.commons.connectivity.ConnectivityService
import com.raltalor.purple.android.kiosk.KioskManager
import com.raltalor.purple.android.kiosk.purple.KioskUtils
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue
import com.raltalor.purple.android.kiosk.purple.model.network.DisplayableSearchResult
import com.raltalor.purple.android.kiosk.purple.model.network.IssueSearchResult
import com.raltalor.purple.android.kiosk.purple.service.SearchAPI
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

/**
 * Searches the kiosk's issues for a phrase. Each found issue of the kiosk is followed by its found
 * pages; the issue shown by the parent (currentIssueId) comes first, the others in issue order.
 */
class KioskSearchFragmentViewModel(
        private val searchApi: SearchAPI,
        private val kioskManager: KioskManager,
        private val connectivityService: ConnectivityService,
        private val searchPhrase: String,
        private val currentIssueId: String?
) : ViewModel() {

    /**
     * States in the order a search moves through them: Init until search() is first called, then
     * Offline or Loading, then Results or Error.
     */
    sealed class SearchState {
        object Init : SearchState()
        object Loading : SearchState()
        object Offline : SearchState()
        class Results(val searchResults: List<DisplayableSearchResult>) : SearchState()
        class Error(val throwable: Throwable) : SearchState()
    }

    val searchState = MutableLiveData<SearchState>().apply { value = SearchState.Init }

    private val disposables = CompositeDisposable()

    fun search() {
        // Drops any earlier search that is still running, so its late answer can't overwrite the
        // state of this one.
        disposables.clear()
        if (!connectivityService.isConnected()) {
            searchState.value = SearchState.Offline
            return
        }
        searchState.value = SearchState.Loading
        // firstOrError takes only the kiosk available now. If the kiosk stream completes without
        // emitting one, the zip fails and Error is posted.
        disposables.add(Single.zip(searchApi.search(searchPhrase), kioskManager.getKiosk().firstOrError(),
                BiFunction { issueList: com.raltalor.purple.android.kiosk.purple.model.network.IssueList, kiosk: com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk ->
                    val found = issueList.issues.filter { result ->
                        val issue = KioskUtils.findIssueById(kiosk, result.issueId)
                        // This is a side effect inside the filter. A result whose issue is known
                        // gets that Issue as metadata even when it is then dropped for having no
                        // pages.
                        if (issue is Issue) result.metadata = issue
                        // Keeps a result only if its issue is in the kiosk and it has at least one
                        // page. The sort key "issueId != currentIssueId" is false for the current
                        // issue, and false sorts before true, so that issue comes first; ties are
                        // ordered by compareWith. For example, with currentIssueId "b" and results
                        // a, b, c, the order is b, then a and c as compareWith orders them.
                        issue is Issue && result.pages.isNotEmpty()
                    }.sortedWith(compareBy<com.raltalor.purple.android.kiosk.purple.model.network.Issue> { it.issueId != currentIssueId }.then(Comparator { a, b -> a.compareWith(b) }))
                    // Each issue adds one IssueSearchResult row followed by its pageResults. For
                    // example, two issues with 3 and 1 matching pages give 6 rows.
                    found.flatMap { result -> IssueSearchResult(result).let { listOf<DisplayableSearchResult>(it) + it.pageResults } }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ searchState.value = SearchState.Results(it) }, { searchState.value = SearchState.Error(it) }))
    }

    /**
     * Disposing, rather than clearing, stops the running search for good once the ViewModel is
     * destroyed.
     */
    override fun onCleared() {
        disposables.dispose()
    }

    /**
     * Carries the search phrase and the current issue id into the ViewModel, which has no
     * no-argument constructor for the default provider to call.
     */
    class Factory(
            private val searchApi: SearchAPI,
            private val kioskManager: KioskManager,
            private val connectivityService: ConnectivityService,
            private val searchPhrase: String,
            private val currentIssueId: String?
    ) : ViewModelProvider.Factory {
        /**
         * The cast to T is unchecked because this factory builds a KioskSearchFragmentViewModel
         * whatever class is asked for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
                KioskSearchFragmentViewModel(searchApi, kioskManager, connectivityService, searchPhrase, currentIssueId) as T
    }
}
