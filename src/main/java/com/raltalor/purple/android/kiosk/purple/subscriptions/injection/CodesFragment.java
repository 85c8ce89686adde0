/*
 * Lets the user enter subscription codes, sends them to the purchases manager and lists the stored
 * codes, each with a delete button. The section is shown when coupons are enabled, or when print
 * subscriptions are enabled in the config and for the issue's publication; with no issue, the
 * publication check counts as passed. Submitting a code shows a loading overlay. CodesCallbacks
 * handles the result: it hides the overlay, shows the invalid or error feedback, clears the input
 * and rebuilds the list. The UI and the callbacks share two flags: suppressCallbacks discards the
 * next result after the overlay is tapped, and activatedCode marks a change caused by a removal.
 * The purchase listener is added in onActivityCreated and removed in onDestroyView.
 */
package com.raltalor.purple.android.kiosk.purple.subscriptions.injection;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.DialogResultListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.graphics.DrawableTintHelper;
import com.raltalor.purple.android.commons.util.ActivityUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.KioskCode;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManagerListenerAdapter;
import com.raltalor.purple.android.kiosk.purple.DeleteSubscriptionCodeDialogFragment;
import com.raltalor.purple.android.kiosk.purple.FragmentChangeListener;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.KioskPlaceholder;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskBaseFragment;
import com.raltalor.purple.android.kiosk.purple.SubscriptionCodeDuplicateDialogFragment;
import com.raltalor.purple.android.kiosk.purple.SubscriptionCodeInvalidDialogFragment;

import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodesFragment extends PurpleKioskBaseFragment implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, ConnectivityListener,
    DialogResultListener, View.OnFocusChangeListener {

    static final Logger log = LoggerFactory.getLogger(CodesFragment.class);

    private static final String ARG_ISSUE_ID = "ARG_ISSUE_ID";

    /**
     * Used only to look up the issue for the print-subscription check.
     */
    KioskManagerImpl store;

    KioskPurchasesManager subscriptionsManager;

    /**
     * Supplies the print and coupon switches that decide whether the section is shown.
     */
    KioskConfig subscriptionsHelper;

    ConnectivityService connectivityMonitor;

    private ViewGroup codesContainer;

    private ViewGroup codesList;

    /**
     * Created once in onCreate and reused by addCodeView for every code row.
     */
    private LayoutInflater inflater;

    EditText codeInput;

    Button addButton;

    View loadingOverlay;

    private ImageView iconView;

    @SuppressWarnings("WeakerAccess")
    boolean suppressCallbacks;

    /**
     * Set only when a code is removed. A non-empty value tells onSubscriptionCodesChanged that
     * the callback answers a removal, so the invalid-code check is skipped and the field cleared.
     */
    @SuppressWarnings("WeakerAccess")
    String activatedCode;

    /**
     * Stays null when no issue id argument was given; it is passed as is to store.getIssue.
     */
    private String issueId;

    /**
     * A single instance, so the listener removed in onDestroyView is the one added in
     * onActivityCreated.
     */
    private final CodesCallbacks callbacks = new CodesCallbacks();

    @Override
    protected void performInjection(final PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    public static CodesFragment newInstance(final String issueId) {
        final CodesFragment fragment = new CodesFragment();
        final Bundle args = new Bundle();
        if (issueId != null) {
            args.putString(ARG_ISSUE_ID, issueId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(getActivity());

        Bundle args = getArguments();
        // Without the key, issueId stays null.
        if (args.containsKey(ARG_ISSUE_ID)) {
            this.issueId = args.getString(ARG_ISSUE_ID);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kiosk_subscription_codes, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        codesContainer = (ViewGroup) ViewUtils.findView(view, R.id.container_subscription_codes);
        codesList = (ViewGroup) ViewUtils.findView(view, R.id.container_subscription_codes_list);
        iconView = (ImageView) ViewUtils.findView(view, R.id.img_subscription_codes_icon);
        Drawable iconDrawable = DrawableTintHelper.tint(getContext(), iconView.getDrawable(), R.color.kiosk_subscription_codes_icon_foreground_color);
        iconView.setImageDrawable(iconDrawable);

        codeInput = (EditText) ViewUtils.findView(view, R.id.edit_subscription_code);
        codeInput.addTextChangedListener(this);
        codeInput.setOnEditorActionListener(this);
        codeInput.setOnFocusChangeListener(this);
        // Upper-cases letters as they are typed; submitCode upper-cases again for text set by
        // other means.
        codeInput.setFilters( new InputFilter[] { new InputFilter.AllCaps() });

        addButton = (Button) ViewUtils.findView(view, R.id.btn_add_subscription_code);
        addButton.setOnClickListener(this);
        // Stays disabled until onTextChanged sees non-blank text while the device is connected.
        addButton.setEnabled(false);

        loadingOverlay = ViewUtils.findView(view, R.id.overlay_loading);
        // Taps on the overlay reach onClick, which hides it and sets suppressCallbacks.
        loadingOverlay.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(subscriptionsManager != null) {
            subscriptionsManager.addPurchaseListener(callbacks);
        }

        // getIssue may complete without emitting, so each result becomes an Optional and an empty
        // stream becomes absent; the subscriber then runs even when there is no issue. Example:
        // print enabled in the config but disabled for the publication gives printEnabled false,
        // so the section is shown only if coupons are enabled.
        store.getIssue(issueId)
            .map(Optional::of)
            .defaultIfEmpty(Optional.absent())
            .subscribe(maybeIssue -> {
                boolean subscribable = maybeIssue.isPresent() ? maybeIssue.get().getPublication().isPrintSubscriptionEnabled() : true;

                final boolean printEnabled = subscriptionsHelper.isPrintSubscriptionEnabled() && subscribable;
                final boolean couponsEnabled = subscriptionsHelper.isCouponsEnabled();
                final boolean show = couponsEnabled || printEnabled;
                codesContainer.setVisibility(show ? View.VISIBLE : View.GONE);

                // The parent learns whether this section is visible.
                Fragment parent = getParentFragment();
                if (parent instanceof FragmentChangeListener) {
                    ((FragmentChangeListener) parent).onFragmentChanged(this, show);
                }

                rebuildCodesList();
            }, error -> {
                log.warn("Could not load subscription codes: {}", error.getMessage(), error);
            });
    }

    @Override
    public void onResume() {
        super.onResume();
        connectivityMonitor.addListener(this);
    }

    @Override
    public void onPause() {
        connectivityMonitor.removeListener(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Removal mirrors registration in onActivityCreated; both run once per created view.
        if(subscriptionsManager != null) {
            subscriptionsManager.removePurchaseListener(callbacks);
        }
        super.onDestroyView();
    }

    /**
     * Listeners are detached before the references are dropped, so the released views no longer
     * point at this fragment.
     */
    @Override
    protected void clearViews() {
        codesContainer = null;
        codesList = null;
        iconView = null;

        if(codeInput != null) {
            codeInput.removeTextChangedListener(this);
            codeInput.setOnEditorActionListener(null);
            codeInput.setOnFocusChangeListener(null);

            codeInput = null;
        }

        if(addButton != null) {
            addButton.setOnClickListener(null);
            addButton = null;
        }

        if(loadingOverlay != null) {
            loadingOverlay.setOnClickListener(null);
            loadingOverlay = null;
        }
    }

    @Override
    public BackStackListener.ToolbarState getToolbarState() {
        return null;
    }

    @Override
    protected void saveState(Bundle outState) {

    }

    @Override
    public void onClick(final View view) {

        int id = view.getId();

        // Clearing the flag means the result of this submission is handled even after an earlier
        // overlay tap. If the input is gone, the method falls through to the overlay check, which
        // does not match this id.
        if (id == R.id.btn_add_subscription_code) {
            suppressCallbacks = false;
            if (codeInput != null) {
                submitCode(codeInput.getText().toString().trim());
                return;
            }
        }
        // The overlay is hidden at once, and the next result callback clears the flag instead of
        // acting on the result.
        if (id == R.id.overlay_loading) {
            // a tap on the overlay dismisses it and ignores the pending result
            suppressCallbacks = true;
            if (loadingOverlay != null) {
                loadingOverlay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void afterTextChanged(final Editable editable) {
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int i, final int
        i2, final int i3) {
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int
        before, final int count) {
        // Enabled only for non-blank text while the device is connected.
        if (addButton != null) {
            addButton.setEnabled(!TextUtils.isEmpty(charSequence.toString().trim()) && connectivityMonitor.isConnected());
        }
    }

    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent
        event) {

        // A hardware Enter key counts only on key release, so one press is not handled twice.
        boolean eventFromKeyboard =
            event != null && event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;

        boolean pressedEnter = actionId == EditorInfo.IME_ACTION_SEND || eventFromKeyboard;

        // if an action from the keyboard was registered
        if (pressedEnter) {

            String originalCode = textView.getText().toString();
            String codeTrimmed = originalCode.trim();
            // Reusing the add button's enabled state keeps the keyboard path under the same text
            // and connectivity rule; submitCode trims the untrimmed text itself.
            boolean removeCodeButtonEnabled = addButton != null && addButton.isEnabled();

            if (!TextUtils.isEmpty(codeTrimmed) && removeCodeButtonEnabled) {
                // submit code
                submitCode(originalCode);
                return true;
            }
        }

        // Enter is reported as consumed even when nothing was submitted.
        return pressedEnter;
    }

    /**
     * Only the positive button of the delete dialog removes a code. The row is dropped at once by
     * tag, and the tag matches because the dialog was built with the same upper-cased code as the
     * row tag; visibility then follows the new row count.
     */
    @Override
    public void onDialogResult(final DialogFragment dialog, final int result) {
        if (dialog instanceof DeleteSubscriptionCodeDialogFragment
            && result == DialogInterface.BUTTON_POSITIVE) {
            String codeToRemove = ((DeleteSubscriptionCodeDialogFragment) dialog).getSubscriptionCode();
            activateCode(codeToRemove);
            if (codesList != null) {
                View codeView = codesList.findViewWithTag(codeToRemove);
                if (codeView != null) {
                    codesList.removeView(codeView);
                    updateContainerVisibility();
                }
            }
        }
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        // The keyboard is hidden when the input loses focus, if an activity is still attached.
        if (!hasFocus) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ActivityUtils.hideKeyboard(activity, view);
            }
        }
    }

    private class CodesCallbacks extends KioskPurchasesManagerListenerAdapter {

        @Override
        public void onSubscriptionCodesChanged() {

            log.debug("onSubscriptionCodesChanged");

            if (suppressCallbacks) {
                suppressCallbacks = false;
                return;
            }

            if (codeInput == null) {
                return;
            }

            String currentCodeString = codeInput.getText().toString().trim();

            if (TextUtils.isEmpty(activatedCode) && !TextUtils.isEmpty(currentCodeString)) {

                if (!KioskCode.containsCode(subscriptionsManager.getSubscriptionCodes(), currentCodeString)) {
                    SubscriptionCodeInvalidDialogFragment.newInstance()
                        .show(getChildFragmentManager(), SubscriptionCodeInvalidDialogFragment.TAG);
                }
            }  else if (!TextUtils.isEmpty(activatedCode)) {
                activatedCode = null;
            }

            codeInput.getText().clear();

            rebuildCodesList();

            if (loadingOverlay != null) {
                loadingOverlay.setVisibility(View.GONE);
            }

            mEventBus.post(new KioskPlaceholder());
        }

        @Override
        public void onInvalidSubscriptionCodes() {

            if (suppressCallbacks) {
                suppressCallbacks = false;
                return;
            }

            SubscriptionCodeInvalidDialogFragment.newInstance()
                .show(getChildFragmentManager(), SubscriptionCodeInvalidDialogFragment.TAG);

            if (loadingOverlay != null) {
                loadingOverlay.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSubscriptionCodeError() {
            if (suppressCallbacks) {
                suppressCallbacks = false;
                return;
            }

            Toast.makeText(getActivity(), R.string.subscription_code_unexpected_server_error_android, Toast.LENGTH_LONG).show();

            if (loadingOverlay != null) {
                loadingOverlay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onConnectivityChanged(final NetworkType type) {
        // Re-enables the button for non-blank text without querying the connectivity service.
        if (codeInput != null && addButton != null) {
            addButton.setEnabled(!TextUtils.isEmpty(codeInput.getText().toString().trim()));
        }
    }

    @Override
    public void onDisconnected() {
        if (addButton != null) {
            addButton.setEnabled(false);
        }
    }

    /**
     * Adds the entered code, unless it is already known.
     *
     * @param rawCode Subscription code.
     */
    private void submitCode(final String rawCode) {
        // Upper-casing with Locale.ENGLISH makes the result independent of the device locale;
        // blank input returns before the keyboard is hidden.
        final String code = rawCode.toUpperCase(Locale.ENGLISH).trim();

        if (TextUtils.isEmpty(code)) {
            return;
        }

        // A new code is sent for activation and the overlay stays up until a callback hides it. A
        // code already stored opens the duplicate dialog without the overlay. The keyboard is
        // hidden in both cases.
        if (!KioskCode.containsCode(subscriptionsManager.getSubscriptionCodes(), code)) {
            KioskCode kioskCode = new KioskCode(code);
            subscriptionsManager.activateSubscriptionCode(kioskCode);

            loadingOverlay.setVisibility(View.VISIBLE);

        } else {
            SubscriptionCodeDuplicateDialogFragment.newInstance()
                .show(getChildFragmentManager(), SubscriptionCodeDuplicateDialogFragment.TAG);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ActivityUtils.hideKeyboard(activity);
        }
    }

    /**
     * Clears the rows and adds one per stored code, ordered by time and then by code text, e.g.
     * two codes with equal times, "B" and "A", become "A" then "B". Nothing happens while the view
     * is gone.
     */
    void rebuildCodesList() {
        if (codesList != null) {
            codesList.removeAllViews();
            // A TreeSet drops elements that compare equal, so codes with equal times under
            // TimeComparator are ordered by their code text to keep one row each.
            final KioskCode.TimeComparator byTime = new KioskCode.TimeComparator();
            SortedSet<KioskCode> codesSet = new TreeSet<>((first, second) -> {
                int result = byTime.compare(first, second);
                return result != 0 ? result : first.getCode().compareTo(second.getCode());
            });
            codesSet.addAll(subscriptionsManager.getSubscriptionCodes());
            for (KioskCode code : codesSet) {
                addCodeView(code.getCode());
            }
            updateContainerVisibility();
        }
    }

    /**
     * The list is hidden when it holds no rows, e.g. after the last code is deleted.
     */
    private void updateContainerVisibility() {
        if (codesList != null) {
            int codesCount = codesList.getChildCount();
            codesList.setVisibility(codesCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void addCodeView(final String code) {
        if (codesList != null) {
            View codeView = inflater.inflate(R.layout.inc_kiosk_subscription_code, codesList, false);
            // The tag is upper-cased so onDialogResult finds the row with the code the delete
            // dialog returns.
            final String codeUpperCase = code.toUpperCase(Locale.ENGLISH);
            // use the code as tag to make it easily findViewWithTag.
            codeView.setTag(codeUpperCase);

            TextView codeLabel = (TextView) ViewUtils.findView(codeView, R.id.txt_subscription_code);
            codeLabel.setText(codeUpperCase);
            ImageButton deleteButton = (ImageButton) ViewUtils.findView(codeView, R.id.btn_delete_subscription_code);
            deleteButton.setOnClickListener(view -> DeleteSubscriptionCodeDialogFragment.newInstance(codeUpperCase)
                .show(getChildFragmentManager(), DeleteSubscriptionCodeDialogFragment.TAG));
            codesList.addView(codeView);
        }
    }

    /**
     * Remembers the given code and removes it from the stored codes.
     *
     * @param code Subscription code to be removed.
     */
    private void activateCode(final String code) {
        // The flag is set before deactivation so that the resulting onSubscriptionCodesChanged
        // treats the change as a removal and skips the invalid-code check.
        activatedCode = code;
        final KioskCode kioskCode = new KioskCode(code);
        subscriptionsManager.deactivateSubscriptionCode(kioskCode);
    }
}
