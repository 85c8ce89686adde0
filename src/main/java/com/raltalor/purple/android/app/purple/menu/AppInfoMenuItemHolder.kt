/*
 * Shows the fixed app-info entry of a menu. The companion's inflate builds the row from
 * item_appmenu, the superclass receives it, and displayItem fills in the fixed text and icon and
 * sets the click listener passed in.
 */
package com.raltalor.purple.android.app.purple.menu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.raltalor.purple.android.app.purple.R
import mu.KLogging

class AppInfoMenuItemHolder(layoutInflater: LayoutInflater, parent: ViewGroup?, private val itemClickListener: View.OnClickListener) : MenuItemHolder<AppInfoMenuItem>(inflate(layoutInflater, parent)) {

    /**
     * This cast throws if the root of item_appmenu is not an AppMenuItemView.
     */
    private val appMenuItemView: AppMenuItemView = itemView as AppMenuItemView

    override fun displayItem(item: AppInfoMenuItem) {
        super.displayItem(item)
        // Each bind sets the listener again, replacing the old one rather than adding to it.
        itemView.setOnClickListener(itemClickListener)
        appMenuItemView.setCurrentMenuItem(item)
        appMenuItemView.setText(R.string.app_info)
        appMenuItemView.setIcon(R.drawable.ic_info)
    }

    companion object : KLogging() {
        fun inflate(layoutInflater: LayoutInflater, parent: ViewGroup?): View {
            // Passing parent with false gives the view its layout params without attaching it to
            // the parent.
            val view = layoutInflater.inflate(R.layout.item_appmenu, parent, false)
            return view
        }
    }
}
