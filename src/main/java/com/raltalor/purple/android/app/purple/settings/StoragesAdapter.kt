/*
 * Supplies storage locations to a spinner, keeping them in its own list rather than in
 * ArrayAdapter's internal one, so the count, item, add and clear overrides all go through that
 * list. The closed view and the dropdown rows are inflated from separate layouts only when no
 * recycled view is passed in. Each new view gets a StoragePathHolder as its tag, and both kinds of
 * view are filled by bindView. bindView sets a label from getLabelForPath and, where the layout
 * has a second text view, a usage summary built from ContentManager results that it waits for on
 * the calling thread.
 */
package com.raltalor.purple.android.app.purple.settings

import android.content.Context
import android.text.Html
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.content.ContentManager
import com.raltalor.purple.android.content.ContentPackage
import com.raltalor.purple.android.content.ContentPackageState
import com.raltalor.purple.android.content.StoragePath

class StoragesAdapter(context: Context, private val contentManager: ContentManager) : ArrayAdapter<StoragePath>(context, android.R.layout.simple_spinner_dropdown_item) {

    /**
     * Backing list read by getCount, getItem, binding and label numbering; the add, addAll and
     * clear overrides write here.
     */
    private val items = mutableListOf<StoragePath>()

    var viewResource = R.layout.list_item_storage

    /**
     * Changed by setDropDownViewResource; only views inflated afterwards use the new layout, since
     * recycled views are reused as they are.
     */
    var dropDownResource = R.layout.list_item_storage_dropdown

    override fun add(path: StoragePath?) {
        // A null path throws NullPointerException here.
        items.add(path!!)
    }

    override fun addAll(vararg newItems: StoragePath) {
        items.addAll(newItems.asList())
    }

    override fun getItem(position: Int): StoragePath {
        return items[position]
    }

    override fun addAll(collection: Collection<StoragePath>) {
        items.addAll(collection)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is assumed to come from this adapter, because bindView casts its tag to
        // StoragePathHolder.
        val view = convertView ?: createView(parent)
        bindView(view, items[position])
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: createDropDownView(parent)
        bindView(view, items[position])
        return view
    }

    override fun setDropDownViewResource(resource: Int) {
        dropDownResource = resource
    }

    override fun clear() {
        items.clear()
    }

    private fun createView(parent: ViewGroup?): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(viewResource, parent, false)
        view.tag = StoragePathHolder(view)
        return view
    }

    private fun createDropDownView(parent: ViewGroup?): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(dropDownResource, parent, false)
        view.tag = StoragePathHolder(view)
        return view
    }

    private fun bindView(view: View, path: StoragePath) {
        val holder = view.tag as StoragePathHolder
        holder.text1.text = getLabelForPath(path)
        // Layouts without R.id.text2 show only the label and skip the storage queries.
        if (holder.text2 != null) {
            val isAvailable = contentManager.isStorageAvailable(path).blockingGet()
            if (isAvailable) {
                val pathTotalSize = path.totalSpace
                val allPackages = contentManager.getContentPackages(path)
                // Only fully downloaded, visible, non-promo packages count towards the used space
                val packages = allPackages.filterNot { PromoContentKt.isPromoContent(it) }
                    .filter { contentPackage ->
                        val state = contentManager.getPackageState(path, contentPackage)
                        state == ContentPackageState.DOWNLOAD_COMPLETE
                    }
                    .filterNot { it.isHidden }
                // Used space counts only the filtered packages, for example 100 MB plus 50 MB
                // gives 150 MB.
                val usedBytes = packages.map { it.size }
                val summedUpUsedBytes = usedBytes.sum()
                // The package count picks the plural form and is also the first format argument.
                val textSize = packages.size
                val formattedUsedSpace = formatBytes(summedUpUsedBytes)
                // Free space comes from the file system, so used plus free need not equal
                // capacity.
                val formattedAvailableSpace = formatBytes(path.file.freeSpace)
                val formattedCapacity = formatBytes(pathTotalSize)
                val settingsStorageInfo = context.resources.getQuantityString(R.plurals.settings_storage_usage_android, textSize, textSize, formattedUsedSpace, formattedAvailableSpace, formattedCapacity)
                holder.text2.text = settingsStorageInfo
            } else {
                // Blanked so that a recycled view does not keep another path's summary.
                holder.text2.text = ""
            }
        }
    }

    /**
     * Returns the live backing list, so later adds and clears show through it.
     */
    fun getItems(): List<StoragePath> {
        return items
    }

    private fun formatBytes(bytes: Long): String = Formatter.formatFileSize(context, bytes)

    private fun getLabelForPath(path: StoragePath): CharSequence {
        return when (path.type) {
            StoragePath.Type.INTERNAL -> context.getString(R.string.settings_storage_type_internal_android)
            StoragePath.Type.EXTERNAL -> {
                // External paths are numbered 1-based among external entries only: in [INTERNAL,
                // EXTERNAL a, EXTERNAL b], b has index 1 and is shown as 2. A path missing from
                // items gets index -1 and is shown as 0.
                val externalStoragePaths = items
                    .filter { it.type == StoragePath.Type.EXTERNAL }
                val index = externalStoragePaths.indexOf(path)
                val isAvailable = contentManager.isStorageAvailable(path).blockingGet()
                if (isAvailable) {
                    context.resources.getString(R.string.settings_storage_type_external_android, index + 1)
                } else {
                    // The unavailable text is parsed as HTML so that markup in the resource is
                    // rendered.
                    Html.fromHtml(context.resources.getString(R.string.settings_storage_type_external_unavailable_android, index + 1))
                }
            }
        }
    }

    class StoragePathHolder(val view: View) {

        /**
         * Every layout must contain R.id.text1; without it, !! throws when the holder is created.
         */
        val text1: TextView = view.findViewById<TextView>(R.id.text1)!!

        val text2: TextView? = view.findViewById(R.id.text2)
    }
}
