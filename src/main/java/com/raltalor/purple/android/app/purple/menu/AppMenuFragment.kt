/*
 * Shows the app menu in a RecyclerView, fills it from view-model state and turns row taps into
 * navigation. In onCreate it observes appMenuState, passes that state's flags to MenuAdapter and
 * marks at most one row as selected. onViewCreated attaches the adapter and subscribes to its
 * menuActions stream, and onDestroyView drops that subscription. The lazy adapter reads
 * appResourcesManager on first use, so injection must be done before the first state arrives.
 * Hiding the menu works only when the host activity is an AppMenuActivity.
 */
package com.raltalor.purple.android.app.purple.menu

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.raltalor.purple.android.app.BackStackListener
import com.raltalor.purple.android.app.ActionUrlManager
import com.raltalor.purple.android.app.AppMenuActivity
import com.raltalor.purple.android.app.ToolbarActivity
import com.raltalor.purple.android.app.purple.PurpleActivityComponent
import com.raltalor.purple.android.app.purple.AppBaseFragment
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.app.purple.about.AppInfoActivity
import com.raltalor.purple.android.app.purple.settings.SettingsActivity
import com.raltalor.purple.android.app.FontLoader
import com.raltalor.purple.android.commons.ext.LiveDataExtKt
import com.raltalor.purple.android.commons.util.ActivityUtils
import com.raltalor.purple.android.kiosk.purple.search.KioskSearchFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import java.util.Collections
import javax.inject.Inject
import mu.KLogging

class AppMenuFragment : AppBaseFragment() {

    @Inject
    lateinit var appResourcesManager: FontLoader

    private var appMenuRecycler: RecyclerView? = null
    /**
     * Created on first access, which is the first observed state in onCreate; context!! throws if
     * the fragment is not attached at that moment.
     */
    private val menuAdapter by lazy {
        MenuAdapter(context!!, appResourcesManager)
    }

    @Inject
    lateinit var actionUrlManager: ActionUrlManager

    /**
     * Resolved through ViewModelProviders with this fragment as owner, so the same view model
     * instance is returned for this fragment's scope.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(AppMenuFragmentViewModel::class.java)
    }
    /**
     * Holds the menuActions subscription of the current view only; it is emptied in onDestroyView
     * and refilled in the next onViewCreated.
     */
    private val subscriptions: CompositeDisposable = CompositeDisposable()

    override fun injectComponent(component: PurpleActivityComponent) {
        component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is tied to this fragment's lifecycle; a null state changes nothing, so the
        // previous rows and selection stay.
        LiveDataExtKt.observeWith(viewModel.appMenuState, this, { state ->
            state?.let {
                menuAdapter.setData(
                    appMenu = it.appMenu,
                    searchEnabled = it.searchEnabled,
                    hasSettings = it.hasSettings,
                    hasAppInfo = it.hasAppInfo,
                    hasShowCurrentIssue = it.currentIssueState.isGroupVisible
                )
                // Highlight the current issue entry or the entry of the selected menu URL
                val menuItemNotToCollapse = menuAdapter.getData().let { appMenuItems ->
                    when {
                        // An active current issue takes priority over the selected menu entry. The
                        // current-issue item is highlighted if one exists; otherwise it falls back
                        // to the entry whose action URL is the present-current-issue action.
                        it.currentIssueState.isItemActive -> {
                            appMenuItems.find { displayItem -> displayItem is ShowCurrentIssueMenuItem }
                                ?: appMenuItems.find { displayItem -> (displayItem as? DynamicMenuItem)?.appMenuEntry?.url == "pkapp:action/presentCurrentIssue" }
                        }
                        // Example: if the selected entry's url is X and a DynamicMenuItem row has
                        // url X, that row is chosen; if no row matches, find returns null and the
                        // selection is cleared below.
                        it.selectedMenuEntry.isPresent -> {
                            val destination = it.selectedMenuEntry.get().url
                            appMenuItems.find { displayItem -> (displayItem as? DynamicMenuItem)?.appMenuEntry?.url == destination }
                        }
                        else -> null
                    }
                }
                // The null branch calls clearSelected so a row highlighted by an earlier state
                // does not stay highlighted.
                menuItemNotToCollapse?.let { itemToHide -> menuAdapter.setSelectedItem(itemToHide) }
                    ?: menuAdapter.clearSelected()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_app_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = context

        // The !! throws if the inflated layout has no recycler_appmenu view.
        val appMenuRecycler = view.findViewById<RecyclerView>(R.id.recycler_appmenu)!!.apply {
            adapter = menuAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        this.appMenuRecycler = appMenuRecycler

        // Actions are handled on the main thread because every branch touches views, fragments or
        // activities.
        val menuActionsSubscription = menuAdapter.menuActions()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                when (it) {
                    is MenuAdapter.MenuAction.Select -> when (val menuItem = it.appMenuItem) {
                        is ShowCurrentIssueMenuItem -> {
                            val appMenuEntry = menuItem.appMenuEntry
                            if (actionUrlManager.handleActionUrl(appMenuEntry.url)) {
                                // The menu is hidden 150 ms later, and only if the action URL was
                                // handled; an unhandled URL leaves the menu open.
                                view.postDelayed({ hideAppMenu() }, 150L)
                            }
                        }
                        is DynamicMenuItem -> {
                            val appMenuEntry = menuItem.appMenuEntry
                            // The entry title is passed along as the "label" value of the tracking
                            // data.
                            val actionTrackingData = Collections.singletonMap("label", appMenuEntry.title)
                            if (actionUrlManager.handleActionUrl(appMenuEntry.url, actionTrackingData)) {
                                view.postDelayed({ hideAppMenu() }, 150L)
                            }
                        }
                        is SettingsMenuItem -> {
                            // The menu is hidden first; the screen only starts if the fragment
                            // still has an activity.
                            hideAppMenu()
                            activity?.let { activity ->
                                ActivityUtils.startActivity(activity, SettingsActivity.createStartIntent(activity))
                            }
                        }
                        is AppInfoMenuItem -> {
                            hideAppMenu()
                            activity?.let { activity ->
                                ActivityUtils.startActivity(activity, AppInfoActivity.createStartIntent(activity))
                            }
                        }
                    }
                    is MenuAdapter.MenuAction.OpenSearch -> {
                        // Search opens only in a ToolbarActivity; in any other host the tap is
                        // ignored and the menu stays open.
                        val activity = activity as? ToolbarActivity
                        if (activity != null) {
                            activity.setContentFragment(KioskSearchFragment.newInstance(it.query))
                            hideAppMenu()
                        }
                    }
                }
            }
        subscriptions += menuActionsSubscription
    }

    override fun onDestroyView() {
        // clear() rather than dispose() keeps the container usable, so the subscription added
        // after the view is recreated is not disposed at once.
        subscriptions.clear()
        super.onDestroyView()
    }

    override fun saveState(outState: Bundle?) {
        // Intentionally left blank.
    }

    override fun clearViews() {
        // Intentionally left blank.
    }

    private fun hideAppMenu() {
        // activity is a getter, not a local, so Kotlin cannot smart-cast it and the cast is
        // written out.
        if (activity is AppMenuActivity) {
            (activity as AppMenuActivity).hideAppMenu()
        }
    }

    /**
     * Returns null, so this fragment sets no toolbar state of its own.
     */
    override fun getToolbarState(): BackStackListener.ToolbarState? = null

    companion object : KLogging()
}
