/*
 * Builds a Presenter2 registry once, during construction, from the class names in the app config.
 * Each listed class is loaded through the application's class loader, constructed with the
 * Application, started, and stored under the name it reports. Lookups then read only that map. A
 * class that fails any step is logged and left out, so later lookups for it return null.
 */
package com.raltalor.purple.android.app.purple.presenter;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.presenter.Presenter;
import com.raltalor.purple.android.presenter.Presenter2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default registry which loads the presenter modules listed in the app config.
 */
public class PresenterModuleRegistry implements Presenter2 {

    private static final Logger LOG = LoggerFactory.getLogger(PresenterModuleRegistry.class);

    private final AppConfig appConfig;
    /**
     * Keyed by getPresenterName, not by class name; when two presenters report the same name, only
     * the later one in config order is kept.
     */
    private final Map<String, Presenter> presenters;
    private final Application application;

    public PresenterModuleRegistry(final Application application, final AppConfig appConfig) {
        this.application = application;
        this.appConfig = appConfig;
        this.presenters = new HashMap<>();
        loadPresenters();
    }

    @Override
    public Presenter getPresenter(final String presenterId) {
        return presenters.get(presenterId);
    }

    @Override
    public String getDefaultPresenterId() {
        return appConfig.getTemplatePresenterDefault();
    }

    @Override
    public List<Presenter> getPresenters() {
        // Returns a fresh modifiable copy, so callers' changes never reach the map; its order
        // follows the HashMap, not the config list.
        return new ArrayList<>(Collections.unmodifiableCollection(presenters.values()));
    }

    private void loadPresenters() {
        for (String className : appConfig.getTemplatePresenters()) {
            try {
                long start = System.currentTimeMillis();
                Class<? extends Presenter> presenterClass = application.getClassLoader().loadClass(className).asSubclass(Presenter.class);
                Presenter presenter = presenterClass.getConstructor(Application.class).newInstance(application);
                // onStart runs before the presenter enters the map, so a presenter that throws
                // here is never registered.
                presenter.onStart();
                String name = presenter.getPresenterName();
                LOG.warn("Created presenter module: {} with versions: {} in {}ms", name, presenter.getDebugInfo(), System.currentTimeMillis() - start);
                presenters.put(name, presenter);
            } catch (Exception e) {
                LOG.warn("Failed to load presenter {}: {}", className, e);
            }
        }
    }
}
