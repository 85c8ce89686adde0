/*
 * Base MVP form fragment for entitlement login and logout: it binds the username, password, link,
 * icon and button views, and the presenter drives it through the EntitlementView setters.
 * setupView must run before those setters, since most of them dereference the bound views without
 * null checks, and clearViews unhooks the click listeners and drops the references again.
 * setPasswordFieldVisible switches the form to its login state and setUsername switches it to its
 * logged-in state. Clicks go to the presenter unless the loading overlay is visible. The logout
 * and error dialogs are shown as child fragments, and their results come back through
 * onDialogResult.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.DialogResultListener;
import com.raltalor.purple.android.commons.graphics.DrawableTintHelper;
import com.raltalor.purple.android.commons.util.ActivityUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.purple.BaseMvpFragment;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class which shows the form with username, password, register link, recovery link and more link.
 */
public abstract class EntitlementFormFragment<V extends EntitlementView, T extends EntitlementPresenter2<V>> extends BaseMvpFragment<V, T>
        implements View.OnClickListener, DialogResultListener, EntitlementView {

    private static final Logger LOG = LoggerFactory.getLogger(EntitlementFormFragment.class);


    /**
     * Shared empty filter array; setting it on a field removes any earlier length limit.
     */
    private static final InputFilter[] noFilters = new InputFilter[0];
    protected TextView usernameLabel;
    protected TextView registerLink;
    protected TextView recoveryLink;
    protected TextView moreLink;
    protected TextView descriptionView;
    protected EditText usernameField;
    protected EditText passwordField;
    protected Button loginButton;
    protected ImageView iconView;
    protected View linksContainer;
    /**
     * While this overlay is visible, onClick here and in EntitlementLoginFragment ignores every
     * click.
     */
    protected View loadingOverlay;
    /**
     * Both this and kioskState are filled from the activity component in performInjection, and
     * clearViews does not clear them.
     */
    protected KioskListener kioskConfig;
    protected KioskConfig kioskState;

    /**
     * Subclasses that override this must call super so that kioskState and kioskConfig get set.
     */
    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        kioskState = component.getKioskConfig();
        kioskConfig = component.getKioskListener();
    }

    @Override
    protected void saveState(Bundle outState) {
        // nothing to save here
    }

    @Override
    public void setupView(View view, Bundle savedInstanceState) {
        super.setupView(view, savedInstanceState);

        linksContainer = ViewUtils.findView(view, AppResources.id.container_entitlement_links);
        descriptionView = (TextView) ViewUtils.findView(view, AppResources.id.txt_entitlement_description);
        usernameField = (EditText) ViewUtils.findView(view, AppResources.id.edit_username);
        passwordField = (EditText) ViewUtils.findView(view, AppResources.id.edit_password);
        registerLink = (TextView) ViewUtils.findView(view, AppResources.id.txt_entitlement_link_register);
        // OR-ing UNDERLINE_TEXT_FLAG into the current flags underlines the link without dropping
        // any paint flags that are already set.
        registerLink.setPaintFlags(registerLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // This fragment is the single click listener for the three links and the login button, and
        // onClick tells them apart by view id.
        registerLink.setOnClickListener(this);
        recoveryLink = (TextView) ViewUtils.findView(view, AppResources.id.txt_entitlement_link_recovery);
        recoveryLink.setPaintFlags(recoveryLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        recoveryLink.setOnClickListener(this);
        moreLink = (TextView) ViewUtils.findView(view, AppResources.id.txt_entitlement_link_more);
        moreLink.setPaintFlags(moreLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        moreLink.setOnClickListener(this);
        usernameLabel = (TextView) ViewUtils.findView(view, AppResources.id.txt_entitlement_username);
        loadingOverlay = ViewUtils.findView(view, AppResources.id.overlay_loading);
        iconView = (ImageView) ViewUtils.findView(view, AppResources.id.img_entitlement_icon);
        // The icon's current drawable is replaced by a copy tinted with the entitlement icon
        // color.
        Drawable iconDrawable = DrawableTintHelper.tint(getContext(), iconView.getDrawable(), AppResources.color.kiosk_entitlement_icon_foreground_color);
        iconView.setImageDrawable(iconDrawable);
        loginButton = (Button) ViewUtils.findView(view, AppResources.id.btn_entitlement_login_logout);
        loginButton.setOnClickListener(this);
    }

    @Override
    protected void clearViews() {
        // The links and the login button lose their click listener before their reference is
        // dropped, so a view kept alive elsewhere no longer calls back into this fragment; the
        // null checks let this run more than once.
        linksContainer = null;
        descriptionView = null;
        usernameField = null;
        passwordField = null;
        if (registerLink != null) {
            registerLink.setOnClickListener(null);
            registerLink = null;
        }
        if (recoveryLink != null) {
            recoveryLink.setOnClickListener(null);
            recoveryLink = null;
        }
        if (moreLink != null) {
            moreLink.setOnClickListener(null);
            moreLink = null;
        }
        usernameLabel = null;
        loadingOverlay = null;
        iconView = null;
        if (loginButton != null) {
            loginButton.setOnClickListener(null);
            loginButton = null;
        }
    }

    /**
     * Puts the form into its login state: it shows the login description (which subclasses may
     * swap through showLoginDescription), hides the username label, labels the button as login,
     * shows the username field and shows the password field only when isPasswordVisible is true.
     */
    @Override
    public void setPasswordFieldVisible(boolean isPasswordVisible) {
        showLoginDescription();
        if (usernameLabel != null) {
            usernameLabel.setVisibility(View.GONE);
        }
        loginButton.setText(AppResources.string.entitlement_login);
        setUsernameVisible(true);
        setPasswordVisible(isPasswordVisible);
    }

    /**
     * Puts the form into its logged-in state: the button becomes logout, the given name is shown
     * in the label and both input fields are hidden. usernameLabel is the only view that these two
     * state setters null-check.
     */
    @Override
    public void setUsername(String username) {
        loginButton.setText(AppResources.string.entitlement_logout);
        descriptionView.setText(AppResources.string.entitlement_logged_in_description);
        if (usernameLabel != null) {
            usernameLabel.setText(username);
            usernameLabel.setVisibility(View.VISIBLE);
        }
        setUsernameVisible(false);
        setPasswordVisible(false);
    }

    public void setUsernameVisible(boolean isUsernameVisible) {
        usernameField.setVisibility(isUsernameVisible ? View.VISIBLE : View.GONE);
    }

    public void setPasswordVisible(boolean isPasswordVisible) {
        passwordField.setVisibility(isPasswordVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The overlay only blocks clicks. showLoggedOutView and any error dialog result hide it again,
     * while hideLoading leaves it as it is.
     */
    @Override
    public void showLoading() {
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoggedOutView() {
        loadingOverlay.setVisibility(View.GONE);
    }

    @Override
    public void setOnline(boolean online) {
        loginButton.setEnabled(online);
    }

    /**
     * Only hides the soft keyboard, and does nothing once the fragment has lost its activity or
     * its view.
     */
    @Override
    public void hideLoading() {
        final FragmentActivity activity = getActivity();
        final View view = getView();
        if (activity != null && view != null) {
            ActivityUtils.hideKeyboard(activity, view);
        }
    }

    /**
     * Asks for logout confirmation in a child dialog; the logout itself runs only from
     * onDialogResult.
     */
    @Override
    public void showLoggedInView() {
        LogoutDialogFragment fragment = LogoutDialogFragment.newInstance();
        fragment.show(getChildFragmentManager(), LogoutDialogFragment.TAG);
    }

    @Override
    public void showError(EntitlementException cause) {
        // The message text comes from the exception's describe method, called with this fragment's
        // context.
        final String errorMessage = cause.describe(getContext());
        showErrorDialog(errorMessage);
    }

    @Override
    public void showGenericError() {
        showErrorDialog(getString(AppResources.string.entitlement_error_dialog_message_connection));
    }

    @Override
    public String getUsername() {
        // Returns the raw field text without trimming, so surrounding spaces reach the presenter.
        return usernameField.getText().toString();
    }

    @Override
    public String getPassword() {
        return passwordField.getText().toString();
    }

    @Override
    public void setUsernameTextType(KioskEntitlementTextType textType) {
        // TEXT gives plain text without suggestions and PASSWORD gives masked text. DISABLED and
        // any other value leave the username field's input type and visibility unchanged.
        switch (textType) {
            case TEXT:
                usernameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
            case PASSWORD:
                usernameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case DISABLED:
            default:
                break;
        }
    }

    @Override
    public void setPasswordTextType(KioskEntitlementTextType textType) {
        switch (textType) {
            case TEXT:
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
            case PASSWORD:
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            // DISABLED hides the password field and lets the username field's send action start
            // the login on its own, as long as the username is not empty.
            case DISABLED:
                passwordField.setVisibility(View.GONE);
                usernameField.setImeOptions(EditorInfo.IME_ACTION_SEND);
                usernameField.setOnEditorActionListener((v, range, event) -> {
                    if (range == EditorInfo.IME_ACTION_SEND) {
                        String username = usernameField.getText().toString();
                        if (!username.isEmpty()) {
                            getPresenter().login();
                        }
                        // The send action is consumed even when nothing is submitted, so pressing
                        // send with an empty field does nothing further.
                        return true;
                    }
                    return false;
                });
                break;
            default:
                break;
        }
        // This listener is set for every text type, including DISABLED, where the password field
        // is hidden. Send on the password field logs in only when both fields hold text; for
        // example, user1 with an empty password is consumed without a login.
        passwordField.setOnEditorActionListener((v, range, event) -> {
            if (range == EditorInfo.IME_ACTION_SEND) {
                String password = passwordField.getText().toString();
                String username = usernameField.getText().toString();
                if (!password.isEmpty() && !username.isEmpty()) {
                    getPresenter().login();
                }
                return true;
            }
            return false;
        });
    }

    @Override
    public void setRememberMeChecked(boolean checked) {
        // The remember-me flag only toggles the icon's visibility.
        iconView.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUsernameMaxLength(int maxLength) {
        final InputFilter[] filters;
        // A positive limit installs one LengthFilter and replaces any filters already on the
        // field; zero or a negative value installs noFilters. For example, 8 caps input at eight
        // characters and 0 lifts the cap.
        if (maxLength > 0) {
            filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
        } else {
            filters = noFilters;
        }
        usernameField.setFilters(filters);
    }

    @Override
    public void setPasswordMaxLength(int maxLength) {
        final InputFilter[] filters;
        // Same rule as setUsernameMaxLength, applied to the password field.
        if (maxLength > 0) {
            filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
        } else {
            filters = noFilters;
        }
        passwordField.setFilters(filters);
    }

    /**
     * When all three flags are false, only the container is hidden and the links keep their
     * previous visibility. Otherwise the container is shown again, even if an earlier call hid
     * it.
     */
    @Override
    public void setFieldsEnabled(boolean showRegister, boolean showRecover, boolean showMore) {
        if (showRegister || showRecover || showMore) {
            linksContainer.setVisibility(View.VISIBLE);
            registerLink.setVisibility(showRegister ? View.VISIBLE : View.GONE);
            recoveryLink.setVisibility(showRecover ? View.VISIBLE : View.GONE);
            moreLink.setVisibility(showMore ? View.VISIBLE : View.GONE);
        } else {
            linksContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setRegistrationVisible(boolean registrationVisible) {
        // Toggles only the description text view.
        descriptionView.setVisibility(registrationVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isActionEnabled(String primaryAction) {
        // The result comes straight from ActivityUtils.handleAction for the current activity.
        return ActivityUtils.handleAction(getActivity(), primaryAction);
    }

    @Override
    public void clearFields() {
        usernameField.setText("");
        passwordField.setText("");
    }

    @Override
    public void onClick(View v) {
        // Ignoring clicks while the overlay shows stops a second login or link action from
        // starting while loading is displayed.
        if (loadingOverlay.getVisibility() == View.VISIBLE) {
            return;
        }
        int i = v.getId();
        if (i == AppResources.id.btn_entitlement_login_logout) {
            getPresenter().onLoginRequested();
        } else if (i == AppResources.id.txt_entitlement_link_register) {
            // Each link click passes the link's current text, so the tracked value follows
            // whatever label the view holds at that moment.
            String text = registerLink.getText().toString();
            getPresenter().trackPrimaryAction(text);
        } else if (i == AppResources.id.txt_entitlement_link_recovery) {
            String text = recoveryLink.getText().toString();
            getPresenter().trackSecondaryAction(text);
        } else if (i == AppResources.id.txt_entitlement_link_more) {
            String text = moreLink.getText().toString();
            getPresenter().trackTertiaryAction(text);
        }
    }

    @Override
    public void onDialogResult(DialogFragment fragment, int dialogResult) {
        if (fragment instanceof LogoutDialogFragment) {
            // Only result -1 from the logout dialog logs out, and any other result keeps the
            // session. Any result from the error dialog hides the loading overlay.
            if (dialogResult == -1) {
                getPresenter().logout();
            }
        } else if (fragment instanceof ErrorDialogFragment) {
            showLoggedOutView();
        }
    }

    /**
     * Hook for the description shown in the login state; EntitlementLoginFragment overrides it for
     * relogin.
     */
    protected void showLoginDescription() {
        descriptionView.setText(AppResources.string.entitlement_login_description);
    }

    private void showErrorDialog(final String errorMessage) {
        // Both error paths end here; the dialog uses the shared title string and is added under
        // ErrorDialogFragment.TAG.
        final String title = getString(AppResources.string.entitlement_error_dialog_title);
        ErrorDialogFragment fragment = ErrorDialogFragment.newInstance(title, errorMessage);
        fragment.show(getChildFragmentManager(), ErrorDialogFragment.TAG);
    }
}
