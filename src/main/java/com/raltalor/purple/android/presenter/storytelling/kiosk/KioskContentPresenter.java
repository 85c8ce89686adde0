/*
 * Kiosk variant of the storytelling content presenter. It reports PresenterMode.KIOSK and a fixed
 * name, and adds one entry to the inherited debug info.
 */
package com.raltalor.purple.android.presenter.storytelling.kiosk;

import android.app.Application;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.presenter.storytelling.PresenterMode;
import com.raltalor.purple.android.presenter.storytelling.StorytellingContentPresenter;

import java.util.HashMap;
import java.util.Map;

public class KioskContentPresenter extends StorytellingContentPresenter {

    public KioskContentPresenter(Application application) {
        super(application);
    }

    /**
     * Returns a map with debugging information.
     *
     * @return a map with debugging information
     */
    @Override
    public Map<String, String> getDebugInfo() {
        // Copies the base map before adding, so the map from super is left unmodified. The added
        // value is the version followed by the SCM version in parentheses, for example "a (b)".
        Map<String, String> infos = new HashMap<>(super.getDebugInfo());
        String debugKey = "Presenter (Kiosk)";
        String debugValue = String.format(
            "%s (%s)",
            application.getString(R.string.kiosk_presenter_version),
            application.getString(R.string.kiosk_presenter_scm_version)
        );
        infos.put(debugKey, debugValue);
        return infos;
    }

    @Override
    protected PresenterMode getMode() {
        return PresenterMode.KIOSK;
    }

    @Override
    public String getPresenterName() {
        return "KioskContentPresenter";
    }
}
