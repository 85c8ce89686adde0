package com.raltalor.purple.android.kiosk.purple.promo;

import com.raltalor.purple.android.presenter.storytelling.PurpleStorytellingFragmentFactory;
import com.raltalor.purple.android.presenter.storytelling.StorytellingFragment;
import com.raltalor.purple.storytellingengine.android.BaseStorytellingFragment;

public final class KioskPromoStorytellingFragmentFactory extends PurpleStorytellingFragmentFactory {

    @Override
    public StorytellingFragment createStorytellingFragment(BaseStorytellingFragment.Arguments arguments) {
        // Throws ClassCastException if newInstance returns something that is not a
        // StorytellingFragment.
        return (StorytellingFragment) KioskPromoStorytellingFragment.Companion.newInstance(arguments);
    }
}
