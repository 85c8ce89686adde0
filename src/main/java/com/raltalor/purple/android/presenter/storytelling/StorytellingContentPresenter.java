/*
 * Presenter for content shown with the storytelling engine. onStart builds a Dagger engine
 * component from the application and the subclass's PresenterMode, then injects this presenter
 * with it. getComponent exposes that engine to others. The presenter also reports the engine
 * version for debugging and gathers license notices from three raw resources.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.app.Application;
import android.content.res.Resources;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.presenter.BasePresenterFragment;
import com.raltalor.purple.android.presenter.Presenter;

import de.psdev.licensesdialog.model.Notice;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base {@link Presenter} implementation for all Presenters based on the Storytelling engine.
 */
public abstract class StorytellingContentPresenter extends Presenter implements StorytellingComponentProvider {

    private static final Logger LOG = LoggerFactory.getLogger(StorytellingContentPresenter.class);

    protected StorytellingPresenterComponent engine;

    private Collection<Notice> licenses;

    protected StorytellingContentPresenter(Application app) {
        super(app);
    }

    /**
     * Each start builds a fresh engine and replaces the previous one. getComponent() returns null
     * until the first onStart.
     */
    @Override
    public void onStart() {
        initEngine();
    }

    protected void initEngine() {
        // inject fills this presenter's injected members from the newly built engine. Any value
        // from an earlier start is replaced.
        engine = DaggerStorytellingPresenterComponent.builder().application(application).presenterMode(getMode()).build();
        engine.inject(this);
    }

    @Override
    public Map<String, String> getDebugInfo() {
        Map<String, String> mDebug = new HashMap<>();
        String version = application.getString(AppResources.string.storytelling_version);
        String hash = application.getString(AppResources.string.storytelling_scm_version);
        // With version string V and hash H, the entry reads "Engine (Storytelling)" -> "V (H)".
        mDebug.put("Engine (Storytelling)", String.format("%s (%s)", version, hash));
        return mDebug;
    }

    @Override
    public Collection<Notice> getLicenses() {
        // The list is built on the first call and cached. It holds the presenter base notices,
        // then the engine notices, then the app notices, in that order.
        if (licenses == null) {
            Resources resources = application.getResources();
            licenses = Lists.newArrayList(Iterables.concat(
                    loadLicenses(resources, AppResources.raw.licenses_presenter_base),
                    loadLicenses(resources, AppResources.raw.licenses_storytelling_engine),
                    loadLicenses(resources, AppResources.raw.licenses_app_purple)
            ));
        }
        // Callers get a read-only view, so the cached list cannot be changed through it.
        return Collections.unmodifiableCollection(licenses);
    }

    @Override
    public Class<? extends BasePresenterFragment> getActivityClass() {
        // BaseStorytellingFragment requires MultiIssueContentPresenterFragment as its parent, so all
        // storytelling presenters use it.
        return MultiIssueContentPresenterFragment.class;
    }

    @Override
    public StorytellingPresenterComponent getComponent() {
        return engine;
    }

    /**
     * Supplied by subclasses. It is passed to the engine builder on each start.
     */
    protected abstract PresenterMode getMode();
}
