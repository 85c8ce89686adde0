/*
 * Concrete login form whose behaviour depends on a LoginMode stored in the fragment arguments. It
 * inflates the app-start layout, adds an optional cancel button and a root key listener, and gets
 * its presenter from an injected provider. The mode, read in onCreate, decides what cancel and key
 * presses do, which toolbar state is reported and which login description is shown. A login error,
 * and cancel in APP_START_LOGIN, notify a parent fragment that implements
 * OnEntitlementAppStartListener.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.BackStackListener.ToolbarState;
import com.raltalor.purple.android.commons.mvp.Presenter;
import com.raltalor.purple.android.commons.util.ActivityUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;

import javax.inject.Provider;

public class EntitlementLoginFragment extends EntitlementFormFragment
    implements View.OnKeyListener, LoginView {

    private static final String ARG_LOGIN_MODE = "loginMode";

    private LoginMode loginMode;

    /**
     * Injected provider; getHolder and providePresenter ask it for the presenter on each call.
     */
    Provider<LoginPresenter> viewModelProvider;

    AppMenuManager tracker;

    private Button cancelButton;

    /**
     * Creates a new instance of EntitlementLoginFragment with the given login mode.
     */
    public static EntitlementLoginFragment newInstance(LoginMode loginMode) {
        final EntitlementLoginFragment loginFragment = new EntitlementLoginFragment();
        final Bundle args = new Bundle();
        // The mode travels as its ordinal, so readLoginMode depends on the order of the LoginMode
        // constants staying the same.
        args.putInt(ARG_LOGIN_MODE, loginMode.ordinal());
        loginFragment.setArguments(args);
        return loginFragment;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        // super runs first so the form's kiosk fields are set. The login component then receives a
        // module built around this fragment and fills viewModelProvider and tracker.
        super.performInjection(component);
        component.loginComponentBuilder()
            .loginPresenterModule(new LoginPresenterModule(this))
            .build()
            .inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reading the mode before super.onCreate means it is already set for every later callback
        // that switches on it.
        loginMode = readLoginMode();

        super.onCreate(savedInstanceState);
    }

    @Override
    public Presenter getHolder() {
        return providePresenter();
    }

    public LoginPresenter providePresenter() {
        return viewModelProvider.get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_kiosk_entitlement_app_start, container, false);
    }

    @Override
    public void setupView(View view, Bundle savedInstanceState) {
        super.setupView(view, savedInstanceState);

        view.setOnKeyListener(this);

        // The layout may lack a cancel button, so every use of cancelButton is null-checked.
        cancelButton = (Button) ViewUtils.findView(view, AppResources.id.btn_entitlement_login_cancel);

        if (cancelButton != null) {
            cancelButton.setText(AppResources.string.entitlement_cancel);
            cancelButton.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks the same fixed menu entry as active on every resume.
        tracker.setActiveMenuEntry("purple://kiosk/entitlement/login/open");
    }

    @Override
    public void onDestroyView() {
        final View view = getView();
        if (view != null) {
            // Listeners are removed before super.onDestroyView, so the released views no longer
            // reference this fragment.
            view.setOnKeyListener(null);
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
            cancelButton = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Repeats the overlay check because the cancel branch never reaches super.onClick; other
        // clicks are checked again there.
        if (loadingOverlay.getVisibility() == View.VISIBLE) {
            return;
        }
        if (view.getId() == AppResources.id.btn_entitlement_login_cancel) {
            ActivityUtils.hideKeyboard(getActivity());

            // MANUAL_LOGIN pops the back stack. APP_START_LOGIN ends the session only if the
            // parent implements OnEntitlementAppStartListener, and otherwise does nothing. RELOGIN finishes the
            // login flow.
            switch (loginMode) {
                case MANUAL_LOGIN:
                    getFragmentManager().popBackStack();
                    break;
                case APP_START_LOGIN:
                    final Fragment fragment = getParentFragment();

                    if (fragment instanceof OnEntitlementAppStartListener) {
                        OnEntitlementAppStartListener listener = (OnEntitlementAppStartListener) fragment;
                        listener.onEntitlementAppStartFinished();
                    }

                    break;
                case RELOGIN:
                    ((LoginPresenter) getPresenter()).finishLoginFlow();
                    break;
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public ToolbarState getToolbarState() {
        if (loginMode == LoginMode.MANUAL_LOGIN) {
            // MANUAL_LOGIN gets one fixed toolbar configuration, and APP_START_LOGIN and RELOGIN
            // share the other.
            return new ToolbarState(true, false, false, null, true, true, true, false);
        } else {
            return new ToolbarState(false, false, true, null, false, false, false, false);
        }
    }

    @Override
    protected void showLoginDescription() {
        // RELOGIN shows the auto-logout text, and other modes fall back to the base login
        // description.
        if (loginMode == LoginMode.RELOGIN) {
            descriptionView.setText(AppResources.string.entitlement_auto_logout_description);
        } else {
            super.showLoginDescription();
        }
    }

    @Override
    public void setReloginEnabled(boolean enabled) {
        // Both this and setLoginButtonVisible act on the cancel button, and they do nothing when
        // the layout has none.
        if (cancelButton != null) {
            cancelButton.setEnabled(enabled);
        }
    }

    @Override
    public void setLoginButtonVisible(boolean visible) {
        if (cancelButton != null) {
            cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showLoginError() {
        // Only tells a parent that implements OnEntitlementAppStartListener that the app-start
        // login is over; without such a parent nothing is shown here.
        final Fragment fragment = getParentFragment();

        if (fragment instanceof OnEntitlementAppStartListener) {
            OnEntitlementAppStartListener listener = (OnEntitlementAppStartListener) fragment;
            listener.onEntitlementAppStartFinished();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // In RELOGIN every key event that reaches the root view, whatever its code or action, ends
        // the login flow and is consumed. The other modes let the event pass on.
        switch (loginMode) {
            case RELOGIN:
                ((LoginPresenter) getPresenter()).finishLoginFlow();
                return true;
            case APP_START_LOGIN:
            case MANUAL_LOGIN:
            default:
                return false;
        }
    }

    public LoginMode readLoginMode() {
        final Bundle arguments = getArguments();
        // A missing key falls back to MANUAL_LOGIN; an ordinal outside LoginMode.values() throws
        // ArrayIndexOutOfBoundsException.
        return LoginMode.values()[arguments.getInt(ARG_LOGIN_MODE, LoginMode.MANUAL_LOGIN.ordinal())];
    }
}
