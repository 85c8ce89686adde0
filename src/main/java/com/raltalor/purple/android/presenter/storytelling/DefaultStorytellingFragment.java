package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.storytellingengine.android.StorytellingConfig;
import com.raltalor.purple.storytellingengine.android.StorytellingFragment2;

import de.psdev.asyncotto.EventBus;

/**
 * A page of the magazine pager: takes its engine config, metadata and bus from the component of
 * the parent {@link MagazinePresenterFragment}.
 */
public class DefaultStorytellingFragment extends BaseStorytellingFragment2 {

    public static DefaultStorytellingFragment newInstance(final StorytellingFragment2.Arguments arguments) {
        final DefaultStorytellingFragment fragment = new DefaultStorytellingFragment();
        fragment.setArguments(arguments.toBundle());
        return fragment;
    }

    private StorytellingFragmentComponent fragmentComponent() {
        return ((MagazinePresenterFragment) getParentFragment()).fragmentComponent;
    }

    @Override
    protected StorytellingConfig getEngine() {
        return fragmentComponent().getStorytellingConfig();
    }

    @Override
    protected MetadataManager getComponent() {
        return fragmentComponent().getMetadataManager();
    }

    @Override
    protected EventBus getEventBus() {
        return fragmentComponent().getEventBus();
    }
}
