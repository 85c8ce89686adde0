/*
 * Gives dialog fragments dependency injection as they attach. The hosting Context is cast to
 * ActivityComponentHolder, and its activity component is passed to the subclass's performInjection
 * before super.onAttach runs.
 */
package com.raltalor.purple.android.app.purple

import android.content.Context
import com.raltalor.purple.android.commons.BaseDialogFragment

abstract class AppBaseDialogFragment : BaseDialogFragment() {

    override fun onAttach(context: Context) {
        performInjection(context)
        super.onAttach(context)
    }

    private fun performInjection(context: Context) {
        // Throws ClassCastException unless the hosting Context implements
        // ActivityComponentHolder.
        val activityComponentHolder = context as ActivityComponentHolder
        val component = activityComponentHolder.activityComponent
        performInjection(component)
    }

    /**
     * Subclasses inject themselves from the given component; this runs on every onAttach.
     */
    protected abstract fun performInjection(component: PurpleActivityComponent)

}
