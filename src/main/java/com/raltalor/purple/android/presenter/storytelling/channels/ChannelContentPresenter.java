/*
 * Channel variant of the storytelling content presenter. It reports PresenterMode.CHANNEL and its
 * own name, and it extends the base debug info with one entry for the channel presenter version.
 */
package com.raltalor.purple.android.presenter.storytelling.channels;

import android.app.Application;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.presenter.storytelling.PresenterMode;
import com.raltalor.purple.android.presenter.storytelling.StorytellingContentPresenter;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelContentPresenter extends StorytellingContentPresenter
{
    private static final Logger logger = LoggerFactory.getLogger(ChannelContentPresenter.class);

    public ChannelContentPresenter(final Application application)
    {
        super(application);
    }

    @Override
    public Map<String, String> getDebugInfo()
    {
        // The base map is copied into a new HashMap, so the added entry does not alter the map
        // returned by super. The value has the form "version (scm version)", built from two string
        // resources.
        final HashMap<String, String> debugInfo = new HashMap<>(super.getDebugInfo());
        debugInfo.put("Presenter (Channels)", String.format("%s (%s)",
            this.application.getString(AppResources.string.channel_presenter_version),
            this.application.getString(AppResources.string.channel_presenter_scm_version)));
        return debugInfo;
    }

    @Override
    protected PresenterMode getMode()
    {
        return PresenterMode.CHANNEL;
    }

    @Override
    public String getPresenterName()
    {
        return "ChannelContentPresenter";
    }
}
