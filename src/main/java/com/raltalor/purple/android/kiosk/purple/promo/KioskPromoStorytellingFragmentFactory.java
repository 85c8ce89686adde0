/*
 * Presenter factory that makes its storytelling fragments through KioskPromoStorytellingFragment
 * instead of PresenterFactoryImpl's own choice.
 */
package com.raltalor.purple.android.kiosk.purple.promo;

import com.raltalor.purple.android.presenter.storytelling.BaseStorytellingFragment2;
import com.raltalor.purple.android.presenter.storytelling.PresenterFactoryImpl;
import com.raltalor.purple.storytellingengine.android.StorytellingFragment2;

public final class KioskPromoStorytellingFragmentFactory extends PresenterFactoryImpl {

    @Override
    public BaseStorytellingFragment2 createStorytellingFragment(StorytellingFragment2.Arguments arguments) {
        // Passes the arguments unchanged to the companion's newInstance.
        return KioskPromoStorytellingFragment.Companion.newInstance(arguments);
    }
}
