/*
 * View holders for the fixed menu rows: each inflates its row layout without attaching it and
 * fills it in displayItem, the spacer, separator and top placeholder by the base behaviour alone.
 * The settings and current-issue rows take a click listener from their creator and cast their root
 * view to AppMenuItemView, so item_appmenu must inflate to that view.
 */
package com.raltalor.purple.android.app.purple.menu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.kiosk.purple.util.ScreenUtils

class SpacerMenuItemHolder(layoutInflater: LayoutInflater, parent: ViewGroup?) :
    MenuItemHolder<SpacerMenuItem>(layoutInflater.inflate(R.layout.item_appmenu_spacer, parent, false)) {
    fun bind(item: SpacerMenuItem) = displayItem(item)
}

class SeparatorMenuItemHolder(layoutInflater: LayoutInflater, parent: ViewGroup?) :
    MenuItemHolder<SeparatorMenuItem>(layoutInflater.inflate(R.layout.item_appmenu_separator, parent, false)) {
    fun bind(item: SeparatorMenuItem) = displayItem(item)
}

/** Keeps the first menu item clear of the status bar. */
class TopPlaceholderMenuItemHolder(layoutInflater: LayoutInflater, parent: ViewGroup?) :
    MenuItemHolder<TopPlaceholderMenuItem>(layoutInflater.inflate(R.layout.item_appmenu_spacer, parent, false)) {
    fun bind(item: TopPlaceholderMenuItem) {
        displayItem(item)
        // The spacer layout is reused and its height replaced by the status bar height read from
        // the current context.
        itemView.layoutParams.height = ScreenUtils.getStatusBarHeight(itemView.context)
    }
}

class SettingsMenuItemHolder(layoutInflater: LayoutInflater, parent: ViewGroup?, private val itemClickListener: View.OnClickListener) :
    MenuItemHolder<SettingsMenuItem>(layoutInflater.inflate(R.layout.item_appmenu, parent, false)) {
    /**
     * Click listener, item and texts are set on every display, so a recycled row never keeps
     * another item's state.
     */
    override fun displayItem(item: SettingsMenuItem) {
        super.displayItem(item)
        itemView.setOnClickListener(itemClickListener)
        (itemView as AppMenuItemView).apply {
            setCurrentMenuItem(item)
            setText(R.string.settings)
            setIcon(R.drawable.ic_settings)
        }
    }
}

class ShowCurrentIssueMenuItemHolder(layoutInflater: LayoutInflater, parent: ViewGroup?, private val itemClickListener: View.OnClickListener) :
    MenuItemHolder<ShowCurrentIssueMenuItem>(layoutInflater.inflate(R.layout.item_appmenu, parent, false)) {
    override fun displayItem(item: ShowCurrentIssueMenuItem) {
        super.displayItem(item)
        itemView.setOnClickListener(itemClickListener)
        (itemView as AppMenuItemView).apply {
            setCurrentMenuItem(item)
            setText(R.string.show_current_issue)
            setCheckable(true)
            // The checked mark follows the item each time it is shown.
            setChecked(item.isChecked)
        }
    }
}
