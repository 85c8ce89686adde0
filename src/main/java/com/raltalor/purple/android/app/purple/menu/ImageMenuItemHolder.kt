/*
 * Binds an ImageMenuItem to its inflated row, which is cast to AppMenuImageView. Each bind first
 * sets layout: status-bar top padding, background colour, and image height and padding in pixels.
 * It then clears the old image and loads the new bitmap on the io scheduler, setting it on the
 * main thread. The subscription goes into the base class's disposables, and load errors are only
 * logged.
 */
package com.raltalor.purple.android.app.purple.menu

import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.raltalor.purple.android.app.FontLoader
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.commons.ext.ContextExtKt
import com.raltalor.purple.android.commons.util.DeviceUtils
import com.raltalor.purple.android.commons.launcher.DimensionUtils
import com.raltalor.purple.android.kiosk.purple.util.ScreenUtils
import com.raltalor.purple.storytellingengine.android.util.ColorUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import mu.KLogging

class ImageMenuItemHolder(
    layoutInflater: LayoutInflater,
    parent: ViewGroup?,
    private val appResourcesManager: FontLoader
) : MenuItemHolder<ImageMenuItem>(ImageMenuItemHolder.inflate(layoutInflater, parent)) {

    /**
     * Computed once per holder on first use and reused by later binds; only read when the item
     * asks for status-bar padding.
     */
    private val statusBarHeight: Int by lazy {
        ScreenUtils.getStatusBarHeight(
            itemView.context
        )
    }

    /**
     * Theme fallback used for the image's top and bottom padding when the navigation item leaves
     * them null.
     */
    private val listPreferedItemPadding: Int by lazy {
        ContextExtKt.resolveDimensionAttr(
            itemView.context, android.R.attr.listPreferredItemPaddingLeft
        )
    }

    private val appMenuImageView = itemView as AppMenuImageView

    override fun displayItem(item: ImageMenuItem) {
        super.displayItem(item)

        val context = appMenuImageView.context
        val navigationItem = item.navigationItem
        // The top padding is reset to 0 when the flag is off, so a recycled row doesn't keep the
        // status-bar gap from an earlier item.
        appMenuImageView.setPadding(
            appMenuImageView.paddingLeft,
            if (item.hasStatusBarPadding) {
                statusBarHeight
            } else {
                0
            },
            appMenuImageView.paddingRight,
            appMenuImageView.paddingBottom
        )
        // Cleared before the async load so a reused holder doesn't show the previous item's image
        // while the new one loads.
        appMenuImageView.clearImage()
        val backgroundColor = ColorUtils.parseColor(navigationItem.backgroundColor)
        appMenuImageView.setBackgroundColor(backgroundColor)

        // set image padding
        val paddingTop =
            navigationItem.paddingTop?.let { DimensionUtils.toPixels(it, context) } ?: listPreferedItemPadding
        val paddingBottom = navigationItem.paddingBottom?.let {
            DimensionUtils.toPixels(
                it,
                context
            )
        } ?: listPreferedItemPadding
        val fullHeight = DimensionUtils.toPixels(navigationItem.height, context)
        // The image height is the row height minus the vertical padding, e.g. fullHeight 300 px
        // with paddings of 24 and 24 gives 252 px.
        val height = fullHeight - paddingTop - paddingBottom
        appMenuImageView.setImageHeight(height)
        appMenuImageView.setImagePadding(
            DimensionUtils.toPixels(navigationItem.paddingLeft, context),
            paddingTop,
            DimensionUtils.toPixels(navigationItem.paddingRight, context),
            paddingBottom
        )

        // load image
        val imageObservable = Single.fromCallable {
            val url = navigationItem.url
            val file = appResourcesManager.getFontFile(url)
            val bestDensityImageFile = DeviceUtils.resolveFile(context, file)
            // A null result from createFromPath throws here inside the callable, so it reaches the
            // error callback and is logged instead of crashing the bind.
            BitmapDrawable.createFromPath(bestDensityImageFile.path)!!
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { drawable ->
                    appMenuImageView.setImage(drawable)
                },
                { throwable ->
                    logger.error(throwable) { "Error loading image: ${throwable.message}" }
                }
            )

        // Each bind adds a new subscription, so a rebind does not by itself cancel an earlier
        // pending load.
        disposables += imageObservable

    }

    companion object : KLogging() {

        @JvmStatic
        fun inflate(layoutInflater: LayoutInflater, parent: ViewGroup?): View =
            layoutInflater.inflate(R.layout.item_appmenu_image, parent, false)
    }

}
