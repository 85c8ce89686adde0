/*
 * Shows a web-based entitlement login page whose layout and toolbar depend on a login mode stored
 * in the fragment arguments. A view model is created on first use and publishes three streams: a
 * loading flag, a view state and one-off events. onViewCreated sets up the web view and subscribes
 * to all three. A Loaded state becomes a single page load and an Error is only logged. A close
 * event pops the back stack, and a continue event notifies the parent fragment. Close requests
 * from the web view go back through the view model rather than straight to close().
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.LiveDataReactiveStreams;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.ext.LiveDataExtKt;
import com.raltalor.purple.android.commons.view.webview.DisplayMode;
import com.raltalor.purple.android.commons.view.webview.PurpleWebView;
import com.raltalor.purple.android.commons.view.webview.WebViewCloseListener;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskBaseFragment;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import mu.KLogging;
import org.reactivestreams.Publisher;

/**
 * Registers itself as the web view close listener in onViewCreated and removes itself in
 * clearViews.
 */
public final class HtmlEntitlementLoginFragment extends PurpleKioskBaseFragment implements WebViewCloseListener {
    public static final Companion Companion;
    /**
     * View lookups keyed by view id, filled by _$_findCachedViewById and emptied in onDestroyView
     * so a recreated layout never gets views from the old one.
     */
    private HashMap _$_findViewCache;
    /**
     * The page alert currently on screen, or null; it is kept so clearViews can dismiss it when
     * the views go away.
     */
    private AlertDialog webAlertDialog;
    /**
     * Filled by performInjection; these fields are null until it has run.
     */
    public AppMenuManager appMenuManager;
    public ActionUrlManager mActionUrlManager;
    public ConnectivityService mConnectivityService;
    public KioskContext mKioskContext;
    public MetadataManager mMetadataManager;
    /**
     * Nothing is built at construction; the view model is created on the first getViewModel call.
     */
    private final Lazy viewModel$delegate;

    static {
        Companion = new Companion();
    }

    public HtmlEntitlementLoginFragment() {
        this.viewModel$delegate = LazyKt.lazy(new Function0<HtmlEntitlementLoginFragmentViewModel>() {
            @Override
            public final HtmlEntitlementLoginFragmentViewModel invoke() {
                return this.createViewModel();
            }

            public final HtmlEntitlementLoginFragmentViewModel createViewModel() {
                final HtmlEntitlementLoginFragment _this = HtmlEntitlementLoginFragment.this;
                // ViewModelProviders returns the instance already scoped to this fragment if there
                // is one, so the factory runs only when none exists.
                final ViewModel provider = ViewModelProviders.of(((Fragment)_this), _this.getViewModelFactory()).get(HtmlEntitlementLoginFragmentViewModel.class);
                return (HtmlEntitlementLoginFragmentViewModel)provider;
            }
        });
    }

    @Override
    protected void performInjection(final PurpleKioskContextActivityComponent component) {
        // Binds this fragment and its login mode into the component before injecting. getLoginMode
        // throws when there are no arguments, so the fragment has to be created through
        // newInstance.
        component.htmlEntitlementLoginComponentBuilder().kioskHtmlEntitlementFragment(this).bindLoginMode(this.getLoginMode()).build().inject(this);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View inflate = layoutInflater.inflate(R.layout.fragment_kiosk_html_entitlement, viewGroup, false);
        return inflate;
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        final PurpleWebView purpleWebView = (PurpleWebView) this._$_findCachedViewById(R.id.webview);
        // JavaScript alerts of the login page are shown as native dialogs
        purpleWebView.setWebChromeClient((WebChromeClient)new WebChromeClient() {
            @Override
            public boolean onJsAlert(final WebView webView, final String url, final String message, final JsResult result) {
                final Context context = purpleWebView.getContext();
                if (context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.hint).setMessage((CharSequence)message);
                    builder.setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialogInterface, final int which) {
                            result.confirm();
                            // Cleared so clearViews does not try to dismiss a dialog that has
                            // already closed.
                            HtmlEntitlementLoginFragment.this.webAlertDialog = null;
                        }
                    }).setOnDismissListener((DialogInterface.OnDismissListener)new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(final DialogInterface dialogInterface) {
                            // A dismiss without the OK button, such as the back key, cancels the
                            // alert so the page's script can continue.
                            result.cancel();
                            HtmlEntitlementLoginFragment.this.webAlertDialog = null;
                        }
                    });
                    HtmlEntitlementLoginFragment.this.webAlertDialog = builder.show();
                }
                return true;
            }
        });
        // Lets onClose forward the web view's close requests to the view model.
        purpleWebView.addListener((WebViewCloseListener)this);
        purpleWebView.setupWebView();
        purpleWebView.setKioskContext(this.mKioskContext);
        final ActionUrlManager mActionUrlManager = this.mActionUrlManager;
        purpleWebView.setActionUrlManager((ActionUrlManager)new FilteringActionUrlManager(mActionUrlManager));
        purpleWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // Example: MANUAL_LOGIN gives EMBEDDED with flags true, false, true; any other mode gives
        // MODAL with false, false, false.
        final boolean b = this.getLoginMode() == LoginMode.MANUAL_LOGIN;
        purpleWebView.setDisplayMode(b ? DisplayMode.EMBEDDED : DisplayMode.MODAL, b, false, b);
        // Restoring here, before the observers below are attached, means loadUrl finds the
        // restored page's url and leaves the page alone.
        if (bundle != null) {
            purpleWebView.restoreState(bundle);
        }
        // Adapts the Publisher to LiveData, which keeps the subscription only while this
        // fragment's lifecycle is active.
        final LiveData loadingState = LiveDataReactiveStreams.fromPublisher((Publisher)this.getViewModel().getLoadingState());
        final LifecycleOwner owner = (LifecycleOwner)this;
        LiveDataExtKt.observeWith(loadingState, owner, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(final Boolean loading) {
                // A null emission is skipped rather than unboxed.
                if (loading != null) {
                    showLoading(loading);
                }
                return Unit.INSTANCE;
            }
        });
        // Loaded and Error do not hide the progress container; only the loading flag above sets it
        // back to hidden.
        LiveDataExtKt.observeWith(this.getViewModel().getViewState(), owner, new Function1<HtmlEntitlementLoginFragmentViewModel.ViewState, Unit>() {
            @Override
            public Unit invoke(final HtmlEntitlementLoginFragmentViewModel.ViewState state) {
                if (Intrinsics.areEqual(state, HtmlEntitlementLoginFragmentViewModel.ViewState.Loading.INSTANCE)) {
                    showLoading(true);
                } else if (state instanceof HtmlEntitlementLoginFragmentViewModel.ViewState.Loaded) {
                    loadUrl(((HtmlEntitlementLoginFragmentViewModel.ViewState.Loaded)state).getUrl());
                } else if (state instanceof HtmlEntitlementLoginFragmentViewModel.ViewState.Error) {
                    showError(((HtmlEntitlementLoginFragmentViewModel.ViewState.Error)state).getError());
                }
                return Unit.INSTANCE;
            }
        });
        // Event values other than the two below are ignored.
        LiveDataExtKt.observeWith(this.getViewModel().getEvents(), owner, new Function1<HtmlEntitlementLoginFragmentViewModel.Event, Unit>() {
            @Override
            public Unit invoke(final HtmlEntitlementLoginFragmentViewModel.Event event) {
                if (Intrinsics.areEqual(event, HtmlEntitlementLoginFragmentViewModel.Event.CloseEvent.INSTANCE)) {
                    close();
                } else if (Intrinsics.areEqual(event, HtmlEntitlementLoginFragmentViewModel.Event.ContinueToKioskEvent.INSTANCE)) {
                    continueToKiosk();
                }
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the login entry as the active menu entry each time the fragment starts.
        this.appMenuManager.setActiveMenuEntry("purple://kiosk/entitlement/login/open");
    }

    @Override
    protected void saveState(final Bundle outState) {
        final PurpleWebView purpleWebView = (PurpleWebView) this._$_findCachedViewById(R.id.webview);
        // The view is null when state is saved after the view has been destroyed, and then nothing
        // is saved.
        if (purpleWebView != null) {
            purpleWebView.saveState(outState);
        }
    }

    @Override
    protected void clearViews() {
        // Dismissing the open page alert keeps it from outliving the view it belongs to.
        if (this.webAlertDialog != null) {
            this.webAlertDialog.dismiss();
            this.webAlertDialog = null;
        }
        final PurpleWebView purpleWebView = (PurpleWebView) this._$_findCachedViewById(R.id.webview);
        if (purpleWebView != null) {
            purpleWebView.removeListener((WebViewCloseListener)this);
        }
    }

    @Override
    public BackStackListener.ToolbarState getToolbarState() {
        // Manual login gets one fixed set of toolbar flags, and every other mode gets the other
        // set.
        return (this.getLoginMode() == LoginMode.MANUAL_LOGIN) ? new BackStackListener.ToolbarState(true, false, false, null, true, true, true, false) : new BackStackListener.ToolbarState(false, false, true, null, false, false, false, false);
    }

    @Override
    public void onClose() {
        // Nothing closes here directly; any navigation that results comes back as an event handled
        // in onViewCreated.
        this.getViewModel().closeRequested();
    }

    private final void loadUrl(final String url) {
        // only the first url is loaded, later ones would replace the login page
        if (Intrinsics.areEqual((Object)((PurpleWebView) this._$_findCachedViewById(R.id.webview)).getUrl(), (Object)null)) {
            ((PurpleWebView) this._$_findCachedViewById(R.id.webview)).loadUrl(url);
        }
    }

    private final void showError(final Throwable error) {
        // The error is only logged and the page is left as it is; ShowErrorMessage builds the
        // message text only when the logger asks for it.
        HtmlEntitlementLoginFragment.Companion.getLogger().warn(error, new ShowErrorMessage(error));
    }

    private final void showLoading(final boolean loading) {
        final FrameLayout frameLayout = (FrameLayout) this._$_findCachedViewById(R.id.container_progress);
        if (frameLayout != null) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the container keeps its space in the
            // layout while hidden.
            frameLayout.setVisibility(loading ? 0 : 4);
        }
    }

    public final void close() {
        // There is no fragment manager when the fragment is not attached, and then the call does
        // nothing.
        final FragmentManager fragmentManager = this.getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }

    private final void continueToKiosk() {
        final Fragment parentFragment = this.getParentFragment();
        if (parentFragment != null) {
            // A parent that does not implement the listener gets no notification, and the event is
            // dropped.
            if (parentFragment instanceof OnEntitlementAppStartListener) {
                ((OnEntitlementAppStartListener)parentFragment).onEntitlementAppStartFinished();
            }
        }
    }

    private final LoginMode getLoginMode() {
        // The stored ordinal is mapped back through values(), so it depends on the enum's
        // declaration order. A missing key falls back to MANUAL_LOGIN.
        final LoginMode[] values = LoginMode.values();
        final Bundle arguments = this.getArguments();
        if (arguments == null) {
            Intrinsics.throwNpe();
        }
        return values[arguments.getInt("loginMode", LoginMode.MANUAL_LOGIN.ordinal())];
    }

    private final HtmlEntitlementLoginFragmentViewModel getViewModel() {
        final Lazy delegate = this.viewModel$delegate;
        return (HtmlEntitlementLoginFragmentViewModel)delegate.getValue();
    }

    public View _$_findCachedViewById(final int id) {
        // The cache map is created on the first lookup.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View value;
        // On the first lookup of R.id.webview the view is found and stored, and later calls return
        // the stored view. A stored null reads the same as a miss, so a view that was not found is
        // searched for again.
        if ((value = (View) this._$_findViewCache.get(id)) == null) {
            final View view = this.getView();
            // Before the view exists or after it has been destroyed, the method returns null and
            // caches nothing.
            if (view == null) {
                return null;
            }
            value = view.findViewById(id);
            this._$_findViewCache.put(id, value);
        }
        return value;
    }

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the cache so a later onCreateView does not get views from the destroyed layout.
        this._$_clearFindViewByIdCache();
    }

    /**
     * Static entry point for Java callers; it delegates to the companion.
     */
    public static final HtmlEntitlementLoginFragment newInstance(final LoginMode loginMode) {
        return HtmlEntitlementLoginFragment.Companion.newInstance(loginMode);
    }

    public static final class Companion extends KLogging
    {
        private Companion() {}

        public final HtmlEntitlementLoginFragment newInstance(final LoginMode loginMode) {
            final HtmlEntitlementLoginFragment htmlEntitlementLoginFragment = new HtmlEntitlementLoginFragment();
            final Bundle arguments = new Bundle();
            // Stores the ordinal under the key that getLoginMode reads.
            arguments.putInt("loginMode", loginMode.ordinal());
            htmlEntitlementLoginFragment.setArguments(arguments);
            return htmlEntitlementLoginFragment;
        }
    }
}
