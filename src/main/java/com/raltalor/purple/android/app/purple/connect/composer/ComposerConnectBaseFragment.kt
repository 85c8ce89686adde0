/*
 * Base for fragments hosted by ComposerConnectActivity: it routes the generic component injection
 * to that activity's own component, and caches views found by id until the fragment's view is
 * destroyed.
 */
package com.raltalor.purple.android.app.purple.connect.composer

import android.view.View
import com.raltalor.purple.android.app.purple.AppBaseFragment
import com.raltalor.purple.android.app.purple.ComposerConnectActivityComponent
import com.raltalor.purple.android.app.purple.PurpleActivityComponent

abstract class ComposerConnectBaseFragment : AppBaseFragment() {
    abstract fun injectComponent(component: ComposerConnectActivityComponent)
    final override fun injectComponent(component: PurpleActivityComponent) {
        // The cast makes hosting by ComposerConnectActivity a precondition; any other context
        // throws ClassCastException here.
        injectComponent((context as ComposerConnectActivity).composerConnectActivityComponent)
    }

    // Views looked up by id, kept until the fragment's view is destroyed
    private var viewCache: HashMap<Int, View?>? = null
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var result = viewCache!![id]
        // A miss or a cached null triggers a fresh lookup; without a view nothing is cached and
        // null returns.
        if (result == null) {
            result = view ?: return null
            result = result.findViewById(id)
            viewCache!![id] = result
        }
        return result
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
