/*
 * Shows a storytelling promo inside a PromoFragment, taking its metadata manager, storytelling
 * config and event bus from the parent's component instead of building its own. The base class
 * calls the three getters, and both lazy properties resolve on first use, so none of the getters
 * may run before the fragment has a parent. On error it hides the progress view and reports to a
 * kiosk parent if one is found.
 */
package com.raltalor.purple.android.kiosk.purple.promo

import com.raltalor.purple.android.app.metadata.MetadataManager
import com.raltalor.purple.android.kiosk.purple.PromoComponent
import com.raltalor.purple.android.presenter.storytelling.BaseStorytellingFragment2
import com.raltalor.purple.storytellingengine.android.StorytellingFragment2
import com.raltalor.purple.storytellingengine.android.StorytellingConfig
import de.psdev.asyncotto.EventBus
import mu.KLogging

class KioskPromoStorytellingFragment : BaseStorytellingFragment2() {

    /**
     * Lazy, because the parent is only known once the fragment is attached. This throws
     * ClassCastException unless the fragment is hosted as a child of PromoFragment.
     */
    private val promoFragment: PromoFragment by lazy { parentFragment as PromoFragment }

    /**
     * Cached after the first access, so every getter below reads the same component object instead
     * of resolving the parent again.
     */
    private val promoFragmentComponent: PromoComponent by lazy {
        promoFragment.kioskComponent
    }

    override fun getComponent(): MetadataManager {
        return promoFragmentComponent.getMetadataManager()
    }

    override fun getEngine(): StorytellingConfig {
        return promoFragmentComponent.getStorytellingConfig()
    }

    override fun getEventBus(): EventBus {
        return promoFragmentComponent.getEventBus()
    }

    override fun showError() {
        progressView?.visibility = android.view.View.GONE
        // The safe call means no failure is reported when findKioskParent returns null, though the
        // progress view is still hidden.
        findKioskParent(this)?.onPromoFailed()
    }

    companion object : KLogging() {

        fun newInstance(arguments: StorytellingFragment2.Arguments): KioskPromoStorytellingFragment {
            val fragment = KioskPromoStorytellingFragment()
            // The arguments travel in the fragment's bundle, which the platform hands back when it
            // re-creates the fragment.
            fragment.setArguments(arguments.toBundle())
            return fragment
        }
    }
}
