/*
 * Describes the injector for one promo screen. It fills a PromoFragment's fields and hands out the
 * metadata manager, storytelling config and event bus that the promo page reads.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.kiosk.purple.promo.PromoFragment;
import com.raltalor.purple.android.kiosk.purple.promo.PromoModule;
import com.raltalor.purple.storytellingengine.android.StorytellingConfig;

import de.psdev.asyncotto.EventBus;

/**
 * Sub-component of the kiosk activity component for one promo and its storytelling page.
 */
public interface PromoComponent {

    void inject(PromoFragment fragment);

    MetadataManager getMetadataManager();

    StorytellingConfig getStorytellingConfig();

    EventBus getEventBus();

    /**
     * Takes the PromoModule before build creates the component.
     */
    interface Builder {
        Builder promoModule(PromoModule module);

        PromoComponent build();
    }
}
