/*
 * Turns a search row into MenuAction events. Each bind registers the holder as the row's query
 * listener. On submit, the trimmed query is either rejected with a toast or emitted as OpenSearch
 * on the shared subject, after which the field is cleared.
 */
package com.raltalor.purple.android.app.purple.menu

import android.app.Activity
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.raltalor.purple.android.app.purple.R
import io.reactivex.subjects.Subject
import mu.KLogging

class SearchMenuItemHolder(
    layoutInflater: LayoutInflater,
    parent: ViewGroup?,
    private val menuActionSubject: Subject<MenuAdapter.MenuAction>
) : MenuItemHolder<SearchMenuItem>(SearchMenuItemHolder.inflate(layoutInflater, parent)),
    SearchView.OnQueryTextListener {

    private val appMenuSearchView = itemView as AppMenuSearchView

    override fun displayItem(item: SearchMenuItem) {
        super.displayItem(item)

        appMenuSearchView.setOnQueryTextListener(this)
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        val searchString = query.trim()
        // The check uses the trimmed text, e.g. "  ab " becomes "ab", length 2, below
        // MIN_SEARCH_LENGTH, so the toast is shown and nothing is emitted.
        if (TextUtils.isEmpty(searchString) || searchString.length < MIN_SEARCH_LENGTH) {
            // This cast requires the row's context to be an Activity; any other context throws
            // here.
            val context = itemView.context as Activity
            Toast.makeText(context, R.string.search_message, Toast.LENGTH_SHORT).show()
        } else {
            menuActionSubject.onNext(MenuAdapter.MenuAction.OpenSearch(searchString))
            appMenuSearchView.setQuery("")
        }

        // Returning true marks the submit as handled in both branches.
        return true
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Returning false leaves typing to SearchView's default handling; no search is started
        // until submit.
        return false
    }

    companion object : KLogging() {
        private val MIN_SEARCH_LENGTH = 3

        @JvmStatic
        fun inflate(layoutInflater: LayoutInflater, parent: ViewGroup?): View =
            layoutInflater.inflate(R.layout.item_appmenu_search, parent, false)
    }
}
