/*
 * Shows the configured onboarding page in a web view and reacts when the page asks to close. The
 * fromAction flag, kept in the arguments so it survives recreation, decides whether closing hands
 * back to a parent kiosk fragment or presses back.
 */
package com.raltalor.purple.android.app.purple.onboarding;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.app.purple.AppBaseFragment;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.commons.view.webview.PurpleWebView;
import com.raltalor.purple.android.commons.view.webview.WebViewCloseListener;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskFragment;

/**
 * The onboarding page of the app config in a web view. When the page closes itself the onboarding
 * counts as shown; opened from the kiosk on first start it hands back to the kiosk, else it goes back.
 */
public class HtmlOnboardingFragment extends AppBaseFragment implements WebViewCloseListener {

    private static final String ARG_FROM_ACTION = "ARG_FROM_ACTION";

    /**
     * Set by component.inject in injectComponent; null before that.
     */
    public AppConfig appConfig;
    public SettingsStore settingsStore;
    public ActionUrlManager actionUrlManager;

    private PurpleWebView webView;

    public static HtmlOnboardingFragment newInstance(boolean fromAction) {
        HtmlOnboardingFragment fragment = new HtmlOnboardingFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FROM_ACTION, fromAction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void injectComponent(PurpleActivityComponent component) {
        component.inject(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new PurpleWebView(getContext());
        webView.setupWebView();
        webView.setActionUrlManager(actionUrlManager);
        webView.addListener(this);
        // The fragment is registered as a listener before loading, so a close request from the
        // page reaches onClose.
        webView.loadUrl(appConfig.getOnboardingUrl());
        return webView;
    }

    @Override
    public void onClose() {
        // Recorded before navigating so the flag is set whichever way the fragment leaves.
        settingsStore.putBooleanById(AppResources.string.pref_app_onboarding_shown, true);
        Fragment parent = getParentFragment();
        // Back to the kiosk only when opened without an action and nested in a
        // PurpleKioskFragment; otherwise a back press, skipped when the fragment is no longer
        // attached to an activity.
        if (!getArguments().getBoolean(ARG_FROM_ACTION) && parent instanceof PurpleKioskFragment) {
            ((PurpleKioskFragment) parent).closeOnboarding();
        } else if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {
    }

    @Override
    protected void clearViews() {
        // The listener is removed before destroy so no close arrives afterwards, and the field is
        // nulled so a second call does nothing.
        if (webView != null) {
            webView.removeListener(this);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public BackStackListener.ToolbarState getToolbarState() {
        return new BackStackListener.ToolbarState(false, false, true, null, false, false, false, false);
    }
}
