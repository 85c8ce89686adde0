/*
 * Turns an AppMenu and a few feature flags into one flat list of menu rows for a RecyclerView,
 * picking a row holder from each row's itemTypeId. setData builds the new list, carries the
 * checked state of the selected dynamic entry over to its rebuilt copy, and lets DiffUtil work out
 * the changes from the old list. setSelectedItem and clearSelected flip isChecked on rows already
 * in data and refresh only those positions. Row clicks and the search holder send MenuAction
 * events through one shared subject, which callers read via menuActions().
 */
package com.raltalor.purple.android.app.purple.menu

import android.content.Context
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.raltalor.purple.android.app.menu.AppMenu
import com.raltalor.purple.android.app.menu.AppMenuEntry
import com.raltalor.purple.android.app.menu.ImageNavigationItem
import com.raltalor.purple.android.app.menu.SearchNavigationItem
import com.raltalor.purple.android.app.FontLoader
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class MenuAdapter(context: Context, private val appResourcesManager: FontLoader) : RecyclerView.Adapter<MenuItemHolder<*>>() {

    /**
     * Holds at most one checked row; setData swaps it for the rebuilt DynamicMenuItem with the
     * same id, so that later indexOf lookups find the instance stored in data.
     */
    private var selectedItem: AppMenuItem2? = null

    private val layoutInflater = LayoutInflater.from(context)

    private val data = mutableListOf<AppMenuItem2>()

    /**
     * Shared by the clickable holders; it only emits Select and leaves the checked state alone, so
     * callers must call setSelectedItem themselves. A view with no currentMenuItem emits nothing.
     */
    private val itemClickListener = View.OnClickListener { view ->
        (view as AppMenuItemView).currentMenuItem?.let { item ->
            menuActionSubject.onNext(MenuAction.Select(item))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemHolder<*> {
        // These numbers must equal the itemTypeId values returned by getItemViewType; any other
        // value throws.
        return when (viewType) {
            1 -> DynamicMenuItemHolder(layoutInflater, parent, appResourcesManager, itemClickListener)
            2 -> SearchMenuItemHolder(layoutInflater, parent, menuActionSubject)
            3 -> SpacerMenuItemHolder(layoutInflater, parent)
            4 -> SeparatorMenuItemHolder(layoutInflater, parent)
            5 -> ImageMenuItemHolder(layoutInflater, parent, appResourcesManager)
            6 -> SettingsMenuItemHolder(layoutInflater, parent, itemClickListener)
            7 -> AppInfoMenuItemHolder(layoutInflater, parent, itemClickListener)
            8 -> ShowCurrentIssueMenuItemHolder(layoutInflater, parent, itemClickListener)
            9 -> TopPlaceholderMenuItemHolder(layoutInflater, parent)
            else -> throw IllegalStateException("Unknown viewType: $viewType")
        }
    }

    override fun onBindViewHolder(holder: MenuItemHolder<*>, position: Int) {
        // The cast holds because the holder was created from the itemTypeId of the row at this
        // same position; a row whose id maps to a different holder would throw ClassCastException.
        when (holder) {
            is DynamicMenuItemHolder -> holder.displayItem(data[position] as DynamicMenuItem)
            is SearchMenuItemHolder -> holder.displayItem(data[position] as SearchMenuItem)
            is SpacerMenuItemHolder -> holder.bind(data[position] as SpacerMenuItem)
            is SeparatorMenuItemHolder -> holder.bind(data[position] as SeparatorMenuItem)
            is ImageMenuItemHolder -> holder.displayItem(data[position] as ImageMenuItem)
            is TopPlaceholderMenuItemHolder -> holder.bind(data[position] as TopPlaceholderMenuItem)
            is SettingsMenuItemHolder -> holder.displayItem(data[position] as SettingsMenuItem)
            is AppInfoMenuItemHolder -> holder.displayItem(data[position] as AppInfoMenuItem)
            is ShowCurrentIssueMenuItemHolder -> holder.displayItem(data[position] as ShowCurrentIssueMenuItem)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return data[position].itemTypeId
    }

    override fun onViewRecycled(holder: MenuItemHolder<*>) {
        holder.recycle()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    private val menuActionSubject = PublishSubject.create<MenuAction>()

    /**
     * hide() stops callers from casting the stream back to a subject and pushing their own
     * actions.
     */
    fun menuActions(): Observable<MenuAction> = menuActionSubject.hide()

    fun setData(appMenu: AppMenu, searchEnabled: Boolean, hasSettings: Boolean, hasAppInfo: Boolean, hasShowCurrentIssue: Boolean) {
        val menuEntries: List<AppMenuEntry> = appMenu.entries
        val newData = mutableListOf<AppMenuItem2>()

        val header = appMenu.navigationHeader
        if (header != null) {
            val items = header.items
            var imageAdded = false
            var searchAdded = false
            items.forEach {
                when (it) {
                    is ImageNavigationItem -> {
                        // The flag is true only when the image is the very first row, for example
                        // a header that starts with an image.
                        newData.add(ImageMenuItem(it, newData.isEmpty()))
                        imageAdded = true
                    }
                    is SearchNavigationItem -> {
                        if (searchEnabled) {
                            newData.add(SearchMenuItem)
                            searchAdded = true
                        }
                    }
                }
            }

            // A header that has a search row but no image still gets a placeholder, put just
            // before the last added row: header [Search] gives [TopPlaceholder, Search].
            if (!imageAdded && searchAdded) {
                newData.add(newData.size - 1, TopPlaceholderMenuItem)
            }
        } else {
            // With no header, the placeholder is always the first row, followed by search when it
            // is enabled.
            newData.add(TopPlaceholderMenuItem)
            if (searchEnabled) {
                newData.add(SearchMenuItem)
            }
        }

        if (hasShowCurrentIssue) {
            // A synthetic entry built here rather than taken from the menu, always followed by its
            // own separator.
            val menuEntry = AppMenuEntry()
            menuEntry.url = "pkapp:action/presentCurrentIssue"
            newData.add(ShowCurrentIssueMenuItem(menuEntry))
            newData.add(SeparatorMenuItem)
        }

        val menuItems = menuEntries.map { DynamicMenuItem(it) }

        // check if previously selected item is still in the menu and update to the new item
        (selectedItem as? DynamicMenuItem)?.let { selectedMenuItem ->
            menuItems.forEach { newMenuItem ->
                if (newMenuItem.id == selectedMenuItem.id) {
                    newMenuItem.isChecked = selectedMenuItem.isChecked
                    // Only dynamic entries are remapped; a selected settings or info row is added
                    // again as the same object, so it stays in place without help.
                    selectedItem = newMenuItem
                }
            }
        }

        newData.addAll(menuItems)

        // One separator comes before the settings and info rows, and only when at least one of
        // them is shown.
        if (hasSettings || hasAppInfo) {
            newData.add(SeparatorMenuItem)

            if (hasSettings) {
                newData.add(SettingsMenuItem)
            }

            if (hasAppInfo) {
                newData.add(AppInfoMenuItem)
            }
        }

        appMenu.navigationFooter?.let { footer ->
            footer.items.forEach {
                when (it) {
                    is ImageNavigationItem -> {
                        // Footer images use the constructor's default for the second argument and
                        // are never flagged as first.
                        newData.add(ImageMenuItem(it))
                    }
                    is SearchNavigationItem -> {
                        if (searchEnabled) {
                            newData.add(SearchMenuItem)
                        }
                    }
                }
            }
        }

        // The callback reads data as the old list, so the diff must be worked out before data is
        // cleared and refilled.
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = data.size

            override fun getNewListSize() = newData.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                    data[oldItemPosition].getId() == newData[newItemPosition].getId()

            // Same id but unequal contents, such as a changed isChecked, gives a change event
            // instead of a move or an insert.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                    data[oldItemPosition] == newData[newItemPosition]
        })
        data.clear()
        data.addAll(newData)
        // Dispatched after the swap so getItemCount already returns the new size when RecyclerView
        // applies the updates.
        diffResult.dispatchUpdatesTo(this)
    }

    fun clearSelected() {
        // Does nothing when no row is selected.
        selectedItem?.let {
            it.isChecked = false
            notifyItemChanged(data.indexOf(it))
            selectedItem = null
        }
    }

    fun setSelectedItem(item: AppMenuItem2?) {
        if (selectedItem == item) return
        // A null item gets past this check because null?.isCheckable() is null, not false, so
        // passing null works like clearSelected.
        if (item?.isCheckable() == false) return
        selectedItem?.let {
            it.isChecked = false
            notifyItemChanged(data.indexOf(it))
        }
        item?.let {
            it.isChecked = true
            notifyItemChanged(data.indexOf(it))
        }
        selectedItem = item
    }

    /**
     * Returns the live backing list, whose contents change on the next setData.
     */
    fun getData(): List<AppMenuItem2> = data


    sealed class MenuAction {
        /**
         * Emitted by the shared row click listener; the search holder gets the subject itself.
         */
        data class Select(val appMenuItem: AppMenuItem2) : MenuAction()
        data class OpenSearch(val query: String) : MenuAction()
    }
}
