/*
 * Shows the entitlement login screen as a fragment: it inflates a fixed layout, obtains its
 * presenter through an injected provider and reports that presenter as its holder. Injection has
 * to run before getHolder or getPresenter, because the provider field stays null until the
 * component fills it.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.ScreenInfo;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.mvp.Presenter;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;

import javax.inject.Provider;

/**
 * Fragment which handles the user log in against the entitlement service, backed by an {@link EntitlementPresenter}.
 */
public class EntitlementFragment extends EntitlementFormFragment implements ScreenInfo {

    /**
     * Package-visible so the members injector in the same package can assign it; null until
     * performInjection runs.
     */
    Provider<EntitlementPresenter> presenterProvider;

    @Override
    public Presenter getHolder() {
        return getPresenter();
    }

    public static EntitlementFragment newInstance() {
        EntitlementFragment fragment = new EntitlementFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Runs the parent's injection first, then lets the component fill presenterProvider.
     */
    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        super.performInjection(component);
        component.inject(this);
    }

    /**
     * Each call asks the provider again, so whether callers share one presenter depends on how the
     * provider is bound.
     */
    public EntitlementPresenter getPresenter() {
        return presenterProvider.get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_kiosk_entitlement, container, false);
    }

    @Override
    public ScreenInfo.Details getScreenDetails() {
        return null;
    }

    @Override
    public BackStackListener.ToolbarState getToolbarState() {
        // Embedded in the payment options screen, which sets the toolbar.
        return null;
    }
}
