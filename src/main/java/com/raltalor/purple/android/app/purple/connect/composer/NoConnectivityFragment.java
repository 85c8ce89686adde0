/*
 * A screen of one inflated layout that keeps no state and holds no view references, so saveState
 * and clearViews do nothing. getToolbarState returns null, and instances come from
 * Companion.newInstance.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.ComposerConnectActivityComponent;

/**
 * Shown by ComposerConnectActivity while there is no Wi-Fi: composer hosts are only found on the LAN.
 */
public final class NoConnectivityFragment extends ComposerConnectBaseFragment {

    /**
     * Single holder of the factory method; its private constructor allows no other instance.
     */
    public static final Companion Companion = new Companion();

    @Override
    public void injectComponent(ComposerConnectActivityComponent component) {
        // Injects from the composer connect activity's component, not the main activity's.
        component.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_composer_no_connectivity, container, false);
    }

    @Override
    public BackStackListener.ToolbarState getToolbarState() {
        return null;
    }

    @Override
    protected void saveState(Bundle outState) {
    }

    @Override
    protected void clearViews() {
    }

    public static final class Companion {
        private Companion() {
        }

        public NoConnectivityFragment newInstance() {
            return new NoConnectivityFragment();
        }
    }
}
