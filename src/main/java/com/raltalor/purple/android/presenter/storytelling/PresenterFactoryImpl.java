/*
 * Maps requests to concrete fragments. Storytelling arguments go to DefaultStorytellingFragment,
 * channel items to ChannelArticleFragment or KioskFragment, and content parameters to
 * MagazinePresenterFragment. Each method builds a new fragment through the target's newInstance,
 * and the class keeps no state.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.support.v4.app.Fragment;

import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.kiosk.purple.KioskUtils;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.PreviewIssue;
import com.raltalor.purple.android.kiosk.purple.model.entity.TocSettings;
import com.raltalor.purple.android.presenter.storytelling.channels.ChannelArticleFragment;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskFragment;
import com.raltalor.purple.storytellingengine.android.StorytellingFragment2;

public class PresenterFactoryImpl implements StorytellingFragmentFactory {
    @Override
    public BaseStorytellingFragment2 createStorytellingFragment(StorytellingFragment2.Arguments arguments) {
        return DefaultStorytellingFragment.newInstance(arguments);
    }

    @Override
    public BaseStorytellingFragment<?, ?> createPresenter(ChannelItem channelItem) {
        // An Issue goes to ChannelArticleFragment when KioskUtils reports it as a channel issue,
        // and to KioskFragment otherwise. In both cases the TOC settings come from its
        // publication.
        if (channelItem instanceof Issue) {
            Issue issue = (Issue) channelItem;
            TocSettings tocSettings = issue.getPublication().getTocSettings();
            if (KioskUtils.isChannelIssue(issue)) {
                return ChannelArticleFragment.newInstance(issue, tocSettings);
            }
            return KioskFragment.newInstance(issue, tocSettings);
        } else if (channelItem instanceof PreviewIssue) {
            // The PreviewIssue itself goes to KioskFragment, but its TOC settings are read from
            // the wrapped issue's publication.
            PreviewIssue statePreviewIssue = (PreviewIssue) channelItem;
            return KioskFragment.newInstance(channelItem, statePreviewIssue.getIssue().getPublication().getTocSettings());
        } else {
            // Any other ChannelItem subtype, and also null since instanceof is false for null,
            // ends here with IllegalArgumentException.
            throw new IllegalArgumentException(String.format("Only Issues and PreviewIssues are supported, got %s", new Object[]{channelItem}));
        }
    }

    @Override
    public Fragment createContentFragment(String path, int articleIndex, String title, String uuid, ContentBundle contentBundle, boolean bookmarksEnabled, TocStyle tocStyle, boolean pageLabelsEnabled) {
        // All eight parameters pass through unchanged and in the same order.
        return MagazinePresenterFragment.newInstance(path, articleIndex, title, uuid, contentBundle, bookmarksEnabled, tocStyle, pageLabelsEnabled);
    }
}
