package com.raltalor.purple.android.kiosk.purple.promo

import com.raltalor.purple.android.app.metadata.MetadataManager
import com.raltalor.purple.android.kiosk.purple.PurpleKioskPromoFragmentComponent
import com.raltalor.purple.android.presenter.storytelling.StorytellingFragment
import com.raltalor.purple.storytellingengine.android.BaseStorytellingFragment
import com.raltalor.purple.storytellingengine.android.StorytellingConfig
import de.psdev.asyncotto.EventBus
import mu.KLogging

class KioskPromoStorytellingFragment : StorytellingFragment() {

    /**
     * Lazy, because the parent is only known once the fragment is attached. This throws
     * ClassCastException unless the fragment is hosted as a child of KioskPromoFragment.
     */
    private val promoFragment: KioskPromoFragment by lazy { parentFragment as KioskPromoFragment }

    private val promoFragmentComponent: PurpleKioskPromoFragmentComponent by lazy {
        promoFragment.kioskComponent
    }

    override fun getMetadataManager(): MetadataManager {
        return promoFragmentComponent.getMetadataManager()
    }

    override fun getBaseStorytellingConfig(): StorytellingConfig {
        return promoFragmentComponent.getStorytellingConfig()
    }

    override fun getEventBus(): EventBus {
        return promoFragmentComponent.getEventBus()
    }

    override fun showLoadWarning() {
        // The loading indicator is hidden before the failure is reported. If no kiosk parent is
        // found, the failure is not reported to anyone.
        dismissLoading()
        findKioskParent()?.onPromoFailed()
    }

    companion object : KLogging() {

        fun newInstance(arguments: BaseStorytellingFragment.Arguments): KioskPromoStorytellingFragment {
            val fragment = KioskPromoStorytellingFragment()
            // The values are passed as the arguments bundle, so Android restores them when it
            // re-creates the fragment.
            fragment.arguments = arguments.asBundle()
            return fragment
        }
    }
}
