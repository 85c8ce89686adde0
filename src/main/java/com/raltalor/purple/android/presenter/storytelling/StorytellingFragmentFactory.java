/*
 * Creates the fragments of the storytelling presenter: one from a channel item, a
 * BaseStorytellingFragment2 from engine arguments, and a content fragment from an ad content id,
 * page index, target URL, placeholder title, bundle, and table-of-contents and page-indicator
 * options.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.support.v4.app.Fragment;

import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.storytellingengine.android.StorytellingFragment2;

public interface StorytellingFragmentFactory {

	BaseStorytellingFragment<?, ?> createPresenter(ChannelItem transformedItem);

	BaseStorytellingFragment2 createStorytellingFragment(StorytellingFragment2.Arguments arguments);

	Fragment createContentFragment(String adContentId, int pageIndex, String targetUrl, String placeholderTitle, ContentBundle contentBundle, boolean disableTocButton, TocStyle tocStyle, boolean pageIndicatorEnabled);

}
