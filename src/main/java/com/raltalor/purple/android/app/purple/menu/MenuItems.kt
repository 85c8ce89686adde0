/*
 * Defines each menu row kind with a string id and a type id; the kinds take type ids 1 to 9, one
 * apiece. Singleton rows are objects with fixed ids, while dynamic and image rows derive their id
 * from the entry's url, so two entries with the same url share an id.
 */
package com.raltalor.purple.android.app.purple.menu

import com.raltalor.purple.android.app.menu.AppMenuEntry
import com.raltalor.purple.android.app.menu.ImageNavigationItem

data class DynamicMenuItem(val appMenuEntry: AppMenuEntry) : AppMenuItem2() {
    /**
     * Data class equality compares the whole entry, while the id compares only the url.
     */
    override fun getId(): String = "dynamic:" + appMenuEntry.url
    override fun getItemTypeId(): Int = 1
    override fun isCheckable(): Boolean = true
}

object SearchMenuItem : AppMenuItem2() {
    override fun getId(): String = "search"
    override fun getItemTypeId(): Int = 2
}

object SpacerMenuItem : AppMenuItem2() {
    override fun getId(): String = "spacer"
    override fun getItemTypeId(): Int = 3
}

object SeparatorMenuItem : AppMenuItem2() {
    override fun getId(): String = "separator"
    override fun getItemTypeId(): Int = 4
}

data class ImageMenuItem(val navigationItem: ImageNavigationItem, val hasStatusBarPadding: Boolean = false) : AppMenuItem2() {
    override fun getId(): String = "image:" + navigationItem.url
    override fun getItemTypeId(): Int = 5
}

object SettingsMenuItem : AppMenuItem2() {
    override fun getId(): String = "settings"
    override fun getItemTypeId(): Int = 6
}

object AppInfoMenuItem : AppMenuItem2() {
    override fun getId(): String = "app_info"
    override fun getItemTypeId(): Int = 7
}

data class ShowCurrentIssueMenuItem(val appMenuEntry: AppMenuEntry) : AppMenuItem2() {
    /**
     * Fixed id, so instances with different entries still share it.
     */
    override fun getId(): String = "show_current_issue"
    override fun getItemTypeId(): Int = 8
    override fun isCheckable(): Boolean = true
}

object TopPlaceholderMenuItem : AppMenuItem2() {
    override fun getId(): String = "top_placeholder"
    override fun getItemTypeId(): Int = 9
}
