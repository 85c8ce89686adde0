/*
 * Binds a DynamicMenuItem to an AppMenuItemView by setting its title, click listener and checked
 * state, then loads its icons off the main thread. When the entry has a non-blank icon URL, the
 * normal and active icon paths are resolved through the FontLoader and DeviceUtils and decoded on
 * the io scheduler. They are combined into a state-list drawable that is set on the main thread.
 * The subscription is added to the inherited disposables, and entries without an icon URL have
 * their icon cleared.
 */
package com.raltalor.purple.android.app.purple.menu

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.app.FontLoader
import com.raltalor.purple.android.commons.util.DeviceUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import mu.KLogging

class DynamicMenuItemHolder(layoutInflater: LayoutInflater, parent: ViewGroup?, private val appResourcesManager: FontLoader, private val itemClickListener: View.OnClickListener) : MenuItemHolder<DynamicMenuItem>(inflate(layoutInflater, parent)) {

    companion object : KLogging() {

        /**
         * Passing false means the view is not attached to parent here; parent only supplies layout
         * params.
         */
        fun inflate(layoutInflater: LayoutInflater, parent: ViewGroup?): View {
            return layoutInflater.inflate(R.layout.item_appmenu, parent, false)
        }

        private val PRESSED_STATE = intArrayOf(android.R.attr.state_pressed)
        private val ACTIVATED_STATE = intArrayOf(android.R.attr.state_activated)
        private val SELECTED_STATE = intArrayOf(android.R.attr.state_selected)
        private val NORMAL_STATE = StateSet.WILD_CARD
    }

    private val context: Context by lazy(LazyThreadSafetyMode.NONE) { itemView.context }

    /**
     * A ClassCastException is thrown here if the item_appmenu root is not an AppMenuItemView.
     */
    private val appMenuItemView: AppMenuItemView = itemView as AppMenuItemView

    override fun displayItem(item: DynamicMenuItem) {
        super.displayItem(item)
        itemView.setOnClickListener(itemClickListener)
        val appMenuEntry = item.appMenuEntry
        appMenuItemView.setCurrentMenuItem(item)
        appMenuItemView.setText(appMenuEntry.getTitle())
        appMenuItemView.setCheckable(true)
        appMenuItemView.setChecked(item.isChecked)

        // Null, empty and whitespace-only URLs all take the else branch.
        if (!appMenuEntry.getIconUrl().isNullOrBlank()) {
            Single.fromCallable {
                var iconBitmap: Bitmap? = null
                var activeIconBitmap: Bitmap? = null
                // Exceptions in this block are only logged, so the stream still emits a drawable.
                // For example, if resolving the active path throws, both bitmaps stay null and the
                // result is ColorDrawable(0).
                try {
                    val iconPath = appMenuEntry.getIconUrl()
                    val activeIconPath = appMenuEntry.getActiveIconUrl()
                    val iconFile = DeviceUtils.resolveFile(context, appResourcesManager.getFontFile(iconPath))
                    val activeIconFile = DeviceUtils.resolveFile(context, appResourcesManager.getFontFile(activeIconPath))
                    // A null file skips decoding; decodeFile itself yields null for an unreadable
                    // image.
                    iconBitmap = iconFile?.let {
                        BitmapFactory.decodeFile(it.toString())
                    }
                    activeIconBitmap = activeIconFile?.let {
                        BitmapFactory.decodeFile(it.toString())
                    }
                } catch (ex: Exception) {
                    logger.warn("Error loading icon for app menu entry: {} cause: {}", appMenuEntry.getTitle(), ex.message)
                }
                val resources = context.resources
                createStateListDrawable(iconBitmap, activeIconBitmap, resources)
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ drawable ->
                        appMenuItemView.setIcon(drawable)
                    }, { ex ->
                        appMenuItemView.clearIcon()
                        // Only failures outside the try, such as in createStateListDrawable, reach
                        // this handler.
                        logger.error(ex) { "Error displaying item: $appMenuEntry" }
                    }).addTo(disposables)
        } else {
            appMenuItemView.clearIcon()
        }
    }

    /**
     * With only a normal icon, every state shows it. With only an active icon, that icon is used
     * for pressed, activated and selected, and also as the fallback.
     */
    private fun createStateListDrawable(iconBitmap: Bitmap?, activeIconBitmap: Bitmap?, resources: Resources): Drawable {
        if (iconBitmap == null && activeIconBitmap == null) {
            // A transparent placeholder is returned so the view gets an empty icon rather than the
            // error path.
            return ColorDrawable(0)
        }

        val stateListDrawable = StateListDrawable()

        var activeBitmapDrawable: BitmapDrawable? = null

        if (activeIconBitmap != null) {
            activeBitmapDrawable = BitmapDrawable(resources, activeIconBitmap)
            activeBitmapDrawable.setBounds(0, 0, activeIconBitmap.width, activeIconBitmap.height)

            // One drawable instance is shared by all three active states.
            stateListDrawable.addState(PRESSED_STATE, activeBitmapDrawable)
            stateListDrawable.addState(ACTIVATED_STATE, activeBitmapDrawable)
            stateListDrawable.addState(SELECTED_STATE, activeBitmapDrawable)
        }

        if (iconBitmap != null) {
            val iconBitmapDrawable = BitmapDrawable(resources, iconBitmap)
            iconBitmapDrawable.setBounds(0, 0, iconBitmap.width, iconBitmap.height)

            // WILD_CARD matches any state, and StateListDrawable picks the first matching entry in
            // insertion order. It is added after the active states so it applies only when none of
            // them match.
            stateListDrawable.addState(NORMAL_STATE, iconBitmapDrawable)
        } else {
            // Without a normal icon the active icon is shown in every state
            stateListDrawable.addState(NORMAL_STATE, activeBitmapDrawable)
        }
        return stateListDrawable
    }
}
