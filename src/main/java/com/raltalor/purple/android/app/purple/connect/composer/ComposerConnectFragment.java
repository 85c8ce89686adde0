/*
 * Shows the composer services found on the network as a list and walks the user through connecting
 * to one and previewing what it sends. The activity-scoped view model's set of services fills the
 * adapter; a click on a row sets the header image and asks the fragment-scoped view model to
 * connect. That view model's state stream decides which one of three child dialogs (loading,
 * download progress, error) is on screen. Results from those dialogs come back through
 * onDialogResult, which cancels or resets the connection, or opens the presenter activity with the
 * downloaded package. The click subscription and view cache live only as long as the view.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.LiveDataReactiveStreams;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.ComposerConnectActivityComponent;
import com.raltalor.purple.android.app.purple.connect.DownloadProgressDialog;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.commons.DialogResultListener;
import com.raltalor.purple.android.commons.ext.LiveDataExtKt;
import com.raltalor.purple.android.commons.view.AlertDialogFragment;
import com.raltalor.purple.android.commons.view.HackyRecyclerView;
import com.raltalor.purple.android.commons.view.ProgressDialogFragment;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.kiosk.purple.model.IssueUrlUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.rxkotlin.DisposableKt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import mu.KLogging;

/**
 * Receives dialog results itself because every dialog it shows is added to its own child fragment
 * manager.
 */
public final class ComposerConnectFragment
        extends ComposerConnectBaseFragment
        implements DialogResultListener {
    public static final ComposerConnectFragment.ComposerConnectCompanion Companion = new ComposerConnectFragment.ComposerConnectCompanion();
    /**
     * One fixed issue id built from two constant strings; it is passed both to the download dialog
     * and to the presenter intent.
     */
    public static final String sourceKey = IssueUrlUtils.createIssueId("composerConnectPublication", "composerConnectIssue");
    /**
     * Public and set from outside this class; if it is still null when a download finishes,
     * onDialogResult throws an uninitialized-property error instead of starting the preview.
     */
    public MetadataManager metadataManager;
    /**
     * Map from view id to the view found under the current root; created on first lookup and
     * emptied when the view is destroyed, so it never serves views from an old hierarchy.
     */
    private HashMap<Integer, View> viewCache;
    /**
     * Built on first access with Kotlin's default synchronized lazy mode; the view model is scoped
     * to the activity, so it is shared with whatever else uses that activity.
     */
    private final Lazy<ComposerConnectViewModel> activityViewModel$delegate;
    /**
     * Uses lazy mode NONE, which takes no lock, so the adapter must be first read from a single
     * thread.
     */
    private final Lazy<ComposerAdapter> composerListAdapter$delegate;
    /**
     * Cleared rather than disposed in onDestroyView, so the same container can take the new click
     * subscription when the view is created again.
     */
    private final CompositeDisposable uiSubscriptions;
    /**
     * Scoped to this fragment, so its connection state survives configuration changes but is not
     * shared with other fragments.
     */
    private final Lazy<ComposerConnectFragmentViewModel> viewModel$delegate;

    public ComposerConnectFragment() {
        this.activityViewModel$delegate = LazyKt.lazy(new Function0<ComposerConnectViewModel>() {
            @Override
            public ComposerConnectViewModel invoke() {
                // The activity is null before attach and after detach; reading this lazy value
                // then throws a NullPointerException.
                FragmentActivity activity = ComposerConnectFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }
                return ViewModelProviders.of(activity, (ViewModelProvider.Factory) ComposerConnectFragment.this.getViewModelFactory())
                        .get(ComposerConnectViewModel.class);
            }
        });
        this.composerListAdapter$delegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new Function0<ComposerAdapter>() {
            @Override
            public ComposerAdapter invoke() {
                Context context = ComposerConnectFragment.this.getContext();
                if (context == null) {
                    Intrinsics.throwNpe();
                }
                return new ComposerAdapter(context);
            }
        });
        this.uiSubscriptions = new CompositeDisposable();
        this.viewModel$delegate = LazyKt.lazy(new Function0<ComposerConnectFragmentViewModel>() {
            @Override
            public ComposerConnectFragmentViewModel invoke() {
                return ViewModelProviders.of(ComposerConnectFragment.this, (ViewModelProvider.Factory) ComposerConnectFragment.this.getViewModelFactory())
                        .get(ComposerConnectFragmentViewModel.class);
            }
        });
    }

    @Override
    public void injectComponent(ComposerConnectActivityComponent component) {
        component.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate with this fragment as lifecycle owner, so the adapter gets data
        // even before the view exists. A null set becomes an empty list; a set of two services
        // becomes a two-item list in the set's iteration order.
        LiveDataExtKt.observeWith(getActivityViewModel().getViewState(), this, new Function1<Set<ResolvedServiceInfo>, Unit>() {
            @Override
            public Unit invoke(Set<ResolvedServiceInfo> resolvedServices) {
                List<ResolvedServiceInfo> services = resolvedServices == null
                        ? CollectionsKt.<ResolvedServiceInfo>emptyList()
                        : CollectionsKt.toList(resolvedServices);
                getComposerListAdapter().setData(services);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_composer_connect, container, false);
        return view;
    }

    @Override
    public void onDialogResult(DialogFragment fragment, int resultCode) {
        // Results that arrive while the fragment is not resumed are dropped without changing any
        // state.
        if (isResumed()) {
            if (fragment instanceof AlertDialogFragment) {
                // For the error dialog only a result of -1 resets the state; any other code leaves
                // the Failed state as it is.
                if (resultCode == -1) {
                    getViewModel().resetState();
                }
            } else if (fragment instanceof ProgressDialogFragment) {
                // Closing the loading dialog with 0 stops the pending connection before resetting,
                // so the connection is not left running with no dialog to show it.
                if (resultCode == 0) {
                    getViewModel().cancelConnection();
                    getViewModel().resetState();
                }
            } else if (fragment instanceof DownloadProgressDialog) {
                switch (resultCode) {
                    case -1: {
                        // The package version goes into the intent so the presenter opens that
                        // exact version under the fixed source key.
                        int version = ((DownloadProgressDialog) fragment).getContentPackage().getVersion();
                        Intent intent = PurplePresenterActivity.createIntent(getActivity(), sourceKey, Integer.valueOf(version), "Composer Connect Preview");
                        Bundle metadataBundle = new Bundle();
                        MetadataManager manager = metadataManager;
                        if (manager == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("metadataManager");
                        }
                        // Each metadata entry is copied into the bundle as a string, so the
                        // presenter gets the same key/value pairs the manager holds.
                        for (Map.Entry<String, String> entry : manager.getMetadata().entrySet()) {
                            metadataBundle.putString(entry.getKey(), entry.getValue());
                        }
                        intent.putExtra("EXTRA_CONTENT_METADATA", metadataBundle);
                        intent.putExtra("EXTRA_PREVIEW_CONTENT", true);
                        startActivity(intent);
                        break;
                    }
                    case 0:
                    case 1:
                        // Codes 0 and 1 both count as a failed download: the connection is
                        // cancelled and the header shows the failure image.
                        getViewModel().cancelConnection();
                        ((ImageView) findCachedView(AppResources.id.img_composer_connect)).setImageResource(AppResources.drawable.composer_connection_bonjour_fail_header);
                        break;
                    default:
                        break;
                }
                // Runs for every result from the download dialog, including unmatched codes and
                // the case that started the preview.
                getViewModel().resetState();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HackyRecyclerView recyclerView = (HackyRecyclerView) findCachedView(AppResources.id.recycler_composer);
        recyclerView.setAdapter(getComposerListAdapter());
        // The 1 is LinearLayoutManager's vertical orientation, and the list is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), 1, false));
        // The first resource goes to odd adapter positions and the second to even ones, so
        // position 0 gets the second.
        recyclerView.addItemDecoration(new BackgroundItemDecoration(AppResources.drawable.list_item_selector_connect_white, AppResources.drawable.list_item_selector_connect_gray));
        CompositeDisposable subscriptions = this.uiSubscriptions;
        // Clicks are moved to the main thread before the header image changes, because views may
        // only be touched there.
        Disposable clickSubscription = getComposerListAdapter().getClicks().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResolvedServiceInfo>() {
            @Override
            public void accept(ResolvedServiceInfo item) {
                ((ImageView) findCachedView(AppResources.id.img_composer_connect)).setImageResource(AppResources.drawable.composer_connection_bonjour_try_to_connect_header);
                ComposerConnectFragmentViewModel model = getViewModel();
                model.connectToComposer(item);
            }
        });
        // Adding the subscription here ties it to the view; onDestroyView clears it, so clicks
        // after that reach neither views nor the view model.
        DisposableKt.plusAssign(subscriptions, clickSubscription);
        // The LiveData wrapper subscribes to the view model's publisher only while this fragment
        // is at least started, and unsubscribes when it stops.
        LiveData<ComposerConnectFragmentViewModel.ComposerConnectState> stateData = LiveDataReactiveStreams.fromPublisher(getViewModel().getState());
        LiveDataExtKt.observeWith(stateData, this, new Function1<ComposerConnectFragmentViewModel.ComposerConnectState, Unit>() {
            @Override
            public Unit invoke(ComposerConnectFragmentViewModel.ComposerConnectState state) {
                // Every state first dismisses the dialogs that do not belong to it, so at most one
                // of them is shown for the current state.
                if (Intrinsics.areEqual(state, ComposerConnectFragmentViewModel.ComposerConnectState.Idle.INSTANCE)) {
                    closeDialogsIfVisible();
                } else if (state instanceof ComposerConnectFragmentViewModel.ComposerConnectState.LoadingKiosk) {
                    // The loading dialog is kept if already shown, so repeated LoadingKiosk
                    // emissions do not stack dialogs.
                    closeOtherDialogs(getLoadingKioskDialogIfAdded());
                    getOrShowLoadingKioskDialog();
                } else if (state instanceof ComposerConnectFragmentViewModel.ComposerConnectState.Downloading) {
                    closeOtherDialogs(getDownloadProgressDialogIfAdded());
                    // An already-shown download dialog is reused, and the package from this
                    // emission is then ignored.
                    getOrShowDownloadDialog(((ComposerConnectFragmentViewModel.ComposerConnectState.Downloading) state).getContentPackage());
                } else if (state instanceof ComposerConnectFragmentViewModel.ComposerConnectState.Failed) {
                    // Every dialog is dismissed before the error dialog is shown; a second Failed
                    // emission reuses the error dialog already added.
                    closeDialogsIfVisible();
                    ((ImageView) findCachedView(AppResources.id.img_composer_connect)).setImageResource(AppResources.drawable.composer_connection_bonjour_fail_header);
                    getOrShowErrorDialog();
                }
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public BackStackListener.ToolbarState getToolbarState() {
        return null;
    }

    /**
     * Returns null when nothing has the tag or the fragment under it is of another type.
     */
    private final ProgressDialogFragment getLoadingKioskDialogIfAdded() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        return !(fragment instanceof ProgressDialogFragment) ? null : (ProgressDialogFragment) fragment;
    }

    private final DownloadProgressDialog getDownloadProgressDialogIfAdded() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(DownloadProgressDialog.TAG);
        return !(fragment instanceof DownloadProgressDialog) ? null : (DownloadProgressDialog) fragment;
    }

    private final AlertDialogFragment getErrorDialogIfAdded() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
        return !(fragment instanceof AlertDialogFragment) ? null : (AlertDialogFragment) fragment;
    }

    /**
     * Creates and shows the dialog only when none is found under its tag, so callers can invoke it
     * on every state emission.
     */
    private final ProgressDialogFragment getOrShowLoadingKioskDialog() {
        ProgressDialogFragment dialog = getLoadingKioskDialogIfAdded();
        if (dialog == null) {
            dialog = ProgressDialogFragment.Companion.newInstance(null, 0, 0);
            dialog.show(getChildFragmentManager(), ProgressDialogFragment.TAG);
        }
        return dialog;
    }

    private final DownloadProgressDialog getOrShowDownloadDialog(ContentPackage contentPackage) {
        DownloadProgressDialog dialog = getDownloadProgressDialogIfAdded();
        if (dialog == null) {
            dialog = DownloadProgressDialog.newInstance(contentPackage, sourceKey, true);
            dialog.show(getChildFragmentManager(), DownloadProgressDialog.TAG);
        }
        return dialog;
    }

    private final AlertDialogFragment getOrShowErrorDialog() {
        AlertDialogFragment dialog = getErrorDialogIfAdded();
        if (dialog == null) {
            AlertDialogFragment.Companion companion = AlertDialogFragment.Companion;
            String message = getString(AppResources.string.composer_connect_error);
            // Only the message and the OK text are given; the other parts are left out.
            dialog = companion.newInstance(null, null, message, Integer.valueOf(AppResources.string.ok), null);
            dialog.show(getChildFragmentManager(), AlertDialogFragment.TAG);
        }
        return dialog;
    }

    /**
     * Passing null as the kept dialog means none matches, so all three are dismissed.
     */
    private final void closeDialogsIfVisible() {
        closeOtherDialogs(null);
    }

    private void closeOtherDialogs(DialogFragment keep) {
        // Each lookup is by tag in the child fragment manager, so only dialogs this fragment added
        // are closed.
        DialogFragment[] dialogs = {getLoadingKioskDialogIfAdded(), getDownloadProgressDialogIfAdded(), getErrorDialogIfAdded()};
        for (DialogFragment dialog : dialogs) {
            // The kept dialog is matched by identity, not by equals.
            if (dialog != null && dialog != keep) {
                dialog.dismiss();
            }
        }
    }

    private final ComposerConnectViewModel getActivityViewModel() {
        return this.activityViewModel$delegate.getValue();
    }

    private final ComposerAdapter getComposerListAdapter() {
        return this.composerListAdapter$delegate.getValue();
    }

    private final ComposerConnectFragmentViewModel getViewModel() {
        return this.viewModel$delegate.getValue();
    }

    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        // A null found by findViewById is stored too, so the next call misses again and searches
        // again.
        View view = this.viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                // Without a root view the lookup returns null and nothing is cached; callers cast
                // the result straight to a view type.
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void saveState(Bundle outState) {
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing subscriptions before the cache stops clicks that are still queued from writing
        // into views that are being destroyed.
        this.uiSubscriptions.clear();
        clearViewCache();
    }

    @Override
    protected void clearViews() {
    }

    /**
     * Paints alternating row backgrounds from inside the offset pass instead of a draw pass;
     * offsets are left as the base class sets them.
     */
    public static final class BackgroundItemDecoration
            extends RecyclerView.ItemDecoration {
        private final int oddBackground;
        private final int evenBackground;

        public BackgroundItemDecoration(int oddBackground, int evenBackground) {
            this.oddBackground = oddBackground;
            this.evenBackground = evenBackground;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Alternate row backgrounds by adapter position
            view.setBackgroundResource(parent.getChildAdapterPosition(view) % 2 == 0 ? this.evenBackground : this.oddBackground);
        }
    }

    public static final class ComposerConnectCompanion
            extends KLogging {
        private ComposerConnectCompanion() {
        }

        /**
         * The fragment always starts with an empty arguments bundle, so later code can add to it
         * without a null check.
         */
        public final ComposerConnectFragment newInstance() {
            ComposerConnectFragment fragment = new ComposerConnectFragment();
            fragment.setArguments(new Bundle());
            return fragment;
        }
    }
}
