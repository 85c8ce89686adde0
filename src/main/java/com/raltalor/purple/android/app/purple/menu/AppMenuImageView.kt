/*
 * Wraps a logo image in a scrim-inset frame and sets its drawable, height and margins. The
 * img_logo child is looked up once, after inflation, and every setter goes through it. Calling a
 * setter before inflation finishes throws, because logoView is still unset.
 */
package com.raltalor.purple.android.app.purple.menu

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.support.design.internal.ScrimInsetsFrameLayout
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.commons.view.DynamicImageView
import android.graphics.drawable.Drawable
import mu.KLogging

class AppMenuImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ScrimInsetsFrameLayout(context, attrs, defStyle) {

    lateinit var logoView: DynamicImageView

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Throws here if the inflated layout has no img_logo child.
        logoView = findViewById<DynamicImageView>(R.id.img_logo)!!
    }

    fun setImage(drawable: Drawable) {
        logoView.setImageDrawable(drawable)
    }

    fun setImageHeight(height: Int) {
        val layoutParams = logoView.layoutParams
        // Negative values clamp to 0, e.g. -5 becomes 0. This also means MATCH_PARENT (-1) and
        // WRAP_CONTENT (-2) cannot be passed.
        layoutParams.height = Math.max(0, height)
        logoView.layoutParams = layoutParams
    }

    fun setImagePadding(left: Int, top: Int, right: Int, bottom: Int) {
        // The image's parent is this FrameLayout subclass, so its params are
        // FrameLayout.LayoutParams.
        val params = logoView.layoutParams as FrameLayout.LayoutParams

        params.leftMargin = left
        params.topMargin = top
        params.rightMargin = right
        params.bottomMargin = bottom
    }

    fun clearImage() {
        logoView.setImageDrawable(null)
    }

    companion object : KLogging()
}
