/*
 * Drives an HTML entitlement login screen. The first time its view state is observed while still
 * idle, it resolves a login URL on an io thread and publishes either a Loaded or an Error state on
 * the main thread. The URL is tried in order: the configured URL if it passes both URL checks,
 * then a URL taken from a dynamically loaded resource, then about:blank. Close requests are turned
 * into events according to the login mode and the forced-login setting, and for relogin some
 * unused issues may be deleted first. The model also registers itself as a metadata provider
 * reporting the login mode, and it exposes a loading flag driven by kiosk sync callbacks.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.commons.utils.SingleLiveEvent;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.DynamicResourceLoader;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.LoginUrlFilter;
import com.raltalor.purple.android.kiosk.purple.LoginUrlValidator;
import com.raltalor.purple.android.kiosk.purple.UrlExtractor;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import mu.KLogger;
import mu.KLogging;

/**
 * View model for custom entitlement UI via login URL.
 */
public final class HtmlEntitlementLoginFragmentViewModel extends ViewModel implements MetadataManager.MetadataProvider {
    /**
     * Its inherited logger is used for all debug and warning output below.
     */
    public static final Companion Companion = new Companion();
    private static final String LOGIN_MODE_NORMAL = "login";
    private static final String LOGIN_MODE_RELOGIN = "relogin";
    private static final String METADATA_ENTITLEMENT_LOGIN_MODE = "entitlement_login_mode";
    /**
     * The last fallback URL, emitted only when neither the configured URL nor the resource branch
     * yields one.
     */
    private static final String PAGE_ABOUT_BLANK = "about:blank";
    private final KioskConfig kioskConfigurationManager;
    private final FontLoader appResourcesManager;
    private final MetadataManager metadataManager;
    private final KioskManagerImpl purpleKioskManager;
    private final LoginMode loginMode;
    /**
     * Starts as Idle. Idle is the only state in which activating the LiveData triggers a load.
     */
    private final MutableLiveData<ViewState> mutableViewState;
    private final SingleLiveEvent<Event> mutableEventLiveData;
    /**
     * Holds the login URL subscription so onCleared can dispose it if it is still running.
     */
    private final CompositeDisposable subscriptions;
    /**
     * Each subscriber gets its own kiosk listener, because Observable.create runs its body once
     * per subscription.
     */
    private final Flowable<Boolean> loadingState;
    private final LiveData<ViewState> viewState;
    private final LiveData<Event> events;

    @Override
    public String getMetadataValue(String key) {
        // Delegates to the interface's default implementation, passing this instance as the
        // provider.
        return MetadataManager.MetadataProvider.DefaultImpls.getMetadataValue(this, key);
    }

    /**
     * The private constructor allows only the nested subclasses. Idle and Loading are singletons,
     * so the equality check in onActive works on identity.
     */
    public abstract static class ViewState {
        private ViewState() {
        }

        public static final class Idle extends ViewState {
            public static final Idle INSTANCE;

            private Idle() {
                super();
            }

            static {
                Idle instance = new Idle();
                INSTANCE = instance;
            }
        }

        public static final class Loading extends ViewState {
            public static final Loading INSTANCE;

            private Loading() {
                super();
            }

            static {
                Loading instance = new Loading();
                INSTANCE = instance;
            }
        }

        /**
         * Equality and hash are based only on the url, so two Loaded states with the same url
         * compare equal.
         */
        public static final class Loaded extends ViewState {
            private final String url;

            public final String getUrl() {
                return this.url;
            }

            public Loaded(String url) {
                super();
                this.url = url;
            }

            /**
             * A null url hashes to 0, which agrees with equals treating two null urls as equal.
             */
            public final int hashCode() {
                String url = this.url;
                return (url != null) ? url.hashCode() : 0;
            }

            public final String toString() {
                return "Loaded(url=" + this.url + ")";
            }

            public final boolean equals(Object obj) {
                if (this != obj) {
                    if (obj instanceof Loaded) {
                        Loaded other = (Loaded) obj;
                        if (Intrinsics.areEqual((Object) this.url, (Object) other.url)) {
                            return true;
                        }
                    }
                    return false;
                }
                return true;
            }
        }

        /**
         * Wraps the failure from the URL chain. Equality relies on the Throwable's own equals.
         */
        public static final class Error extends ViewState {
            private final Throwable error;

            public final Throwable getError() {
                return this.error;
            }

            public Error(Throwable error) {
                super();
                this.error = error;
            }

            public final int hashCode() {
                Throwable error = this.error;
                return (error != null) ? error.hashCode() : 0;
            }

            public final String toString() {
                return "Error(error=" + this.error + ")";
            }

            public final boolean equals(Object obj) {
                if (this != obj) {
                    if (obj instanceof Error) {
                        Error other = (Error) obj;
                        if (Intrinsics.areEqual(this.error, other.error)) {
                            return true;
                        }
                    }
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * Events are sent through the event live data rather than the view state, and they are
     * stateless singletons.
     */
    public static abstract class Event {
        private Event() {
        }

        public static final class CloseEvent extends Event {
            public static final CloseEvent INSTANCE;

            private CloseEvent() {
                super();
            }

            static {
                CloseEvent instance = new CloseEvent();
                INSTANCE = instance;
            }
        }

        public static final class ContinueToKioskEvent extends Event {
            public static final ContinueToKioskEvent INSTANCE;

            private ContinueToKioskEvent() {
                super();
            }

            static {
                ContinueToKioskEvent instance = new ContinueToKioskEvent();
                INSTANCE = instance;
            }
        }
    }

    public static final class Companion extends KLogging {
        private Companion() {
        }
    }

    public final LiveData<ViewState> getViewState() {
        return this.viewState;
    }

    public final LiveData<Event> getEvents() {
        return this.events;
    }

    /**
     * With forced login enabled, APP_START_LOGIN and RELOGIN emit nothing, so the screen stays
     * open. Without it, APP_START_LOGIN continues to the kiosk and RELOGIN closes after a
     * deletion. MANUAL_LOGIN always closes.
     */
    public final void closeRequested() {
        KLogger logger = Companion.getLogger();
        logger.debug("onWebviewRequestedClose");
        boolean forcedLogin = this.kioskConfigurationManager.isEntitlementAppStartForcedLoginEnabled();
        // There is no default branch, so any other login mode falls through without emitting an
        // event.
        switch (this.loginMode) {
            case APP_START_LOGIN:
                if (!forcedLogin) {
                    this.mutableEventLiveData.setValue(Event.ContinueToKioskEvent.INSTANCE);
                }
                break;
            case MANUAL_LOGIN:
                this.mutableEventLiveData.setValue(Event.CloseEvent.INSTANCE);
                break;
            case RELOGIN:
                if (!forcedLogin) {
                    // Deletion runs on io and the result is observed on the main thread, because
                    // LiveData.setValue must be called from the main thread.
                    this.purpleKioskManager.deleteUnusedIssues().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                        @Override
                        public final void run() {
                            HtmlEntitlementLoginFragmentViewModel.this.mutableEventLiveData.setValue(Event.CloseEvent.INSTANCE);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public final void accept(Throwable throwable) {
                            HtmlEntitlementLoginFragmentViewModel.Companion.getLogger().warn("Could not delete content: {}", throwable);
                            // A failed deletion is only logged, and the screen still closes, so
                            // the user is never stuck on the login page.
                            HtmlEntitlementLoginFragmentViewModel.this.mutableEventLiveData.setValue(Event.CloseEvent.INSTANCE);
                        }
                    });
                }
        }
    }

    /**
     * Called from onActive while the state is Idle. The state does not pass through Loading here
     * and goes straight to Loaded or Error.
     */
    private final void loadHtml() {
        CompositeDisposable subscriptions = this.subscriptions;
        // getLoginUrl is built on the calling thread. Only the subscription to its sources moves
        // to io.
        Disposable disposable = this.getLoginUrl().subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public final void accept(String url) {
                KLogger logger = HtmlEntitlementLoginFragmentViewModel.Companion.getLogger();
                logger.debug("Loading entitlement login url {}", url);
                HtmlEntitlementLoginFragmentViewModel.this.mutableViewState.setValue(new ViewState.Loaded(url));
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                HtmlEntitlementLoginFragmentViewModel.Companion.getLogger().warn("Could not load entitlement html: {}", throwable);
                HtmlEntitlementLoginFragmentViewModel.this.mutableViewState.setValue(new ViewState.Error(throwable));
            }
        });
        // Registering the disposable lets onCleared cancel a load that is still in flight.
        subscriptions.add(disposable);
    }

    /**
     * concatWith subscribes to each later source only after the earlier one completes, and take(1)
     * stops after the first URL. For example, if the configured URL fails either filter, the web
     * branch completes empty, so the resource branch is tried. If that is also empty, about:blank
     * is emitted. An error from the resource branch ends the chain and becomes an Error state.
     */
    private final Observable<String> getLoginUrl() {
        Observable configuredUrlObservable = Observable.just(this.kioskConfigurationManager.getEntitlementCustomUiLoginUrl());
        // The configured value must pass both filters in turn. If either filter rejects it, this
        // branch emits nothing.
        Observable loginWebUrlObservable = configuredUrlObservable.filter(LoginUrlValidator.INSTANCE).filter(new LoginUrlFilter(this.kioskConfigurationManager));
        // This branch reuses the same configured value, first loads a resource through the loader,
        // then maps the result to a URL string.
        Observable loginResourceUrlObservable = configuredUrlObservable.flatMap(new DynamicResourceLoader(this.appResourcesManager)).map(UrlExtractor.INSTANCE);
        Observable blankUrlObservable = Observable.just(PAGE_ABOUT_BLANK);
        Observable loginUrl = loginWebUrlObservable.concatWith(loginResourceUrlObservable).concatWith(blankUrlObservable).take(1L);
        return loginUrl;
    }

    @Override
    public Map<String, String> getAllMetadataKeyValues() {
        // Reports a single entry: RELOGIN gives entitlement_login_mode=relogin, and every other
        // mode gives entitlement_login_mode=login.
        return MapsKt.mapOf(TuplesKt.to(METADATA_ENTITLEMENT_LOGIN_MODE, this.loginMode == LoginMode.RELOGIN ? LOGIN_MODE_RELOGIN : LOGIN_MODE_NORMAL));
    }

    @Override
    protected void onCleared() {
        // Disposing first stops a pending URL load from posting state. Removing the provider
        // undoes the addProvider done in the constructor.
        this.subscriptions.dispose();
        this.metadataManager.removeProvider(this);
        super.onCleared();
    }

    public final Flowable<Boolean> getLoadingState() {
        return this.loadingState;
    }

    public HtmlEntitlementLoginFragmentViewModel(KioskConfig kioskConfigurationManager, FontLoader appResourcesManager, MetadataManager metadataManager, KioskManagerImpl purpleKioskManager, LoginMode loginMode) {
        super();
        this.kioskConfigurationManager = kioskConfigurationManager;
        this.appResourcesManager = appResourcesManager;
        this.metadataManager = metadataManager;
        this.purpleKioskManager = purpleKioskManager;
        this.loginMode = loginMode;
        // Starts loading the login page once the view state is observed while still idle
        MutableLiveData<ViewState> viewStateLiveData = new MutableLiveData<ViewState>() {
            @Override
            protected void onActive() {
                // After a load finishes, the state is Loaded or Error, so observing again later,
                // for example after a new observer attaches, does not reload.
                if (Intrinsics.areEqual((ViewState) this.getValue(), (Object) ViewState.Idle.INSTANCE)) {
                    HtmlEntitlementLoginFragmentViewModel.this.loadHtml();
                }
            }
        };
        // Setting the value here means the constructor must run on the main thread.
        viewStateLiveData.setValue(ViewState.Idle.INSTANCE);
        this.mutableViewState = viewStateLiveData;
        this.mutableEventLiveData = new SingleLiveEvent<Event>();
        this.subscriptions = new CompositeDisposable();
        // Registration happens at construction, so the login mode metadata is available for the
        // whole lifetime of the view model.
        this.metadataManager.addProvider(this);
        // Sync start emits true, and sync finish or sync error emits false. Nothing is emitted
        // until a sync callback fires, so subscribers get no initial value.
        Flowable<Boolean> loadingFlowable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public final void subscribe(final ObservableEmitter<Boolean> emitter) {
                final KioskManager.KioskListener listener = new KioskManager.KioskListener() {
                    @Override
                    public void onKioskNotAvailable() {
                    }

                    @Override
                    public void onCategorySelectionNeeded() {
                    }

                    @Override
                    public void onKioskSyncStarted() {
                        emitter.onNext(Boolean.valueOf(true));
                    }

                    @Override
                    public void onKioskSyncFinished() {
                        emitter.onNext(Boolean.valueOf(false));
                    }

                    @Override
                    public void onKioskUpdated(Kiosk kiosk) {
                    }

                    @Override
                    public void onKioskSyncError(KioskManager.ErrorType errorType, Exception error, Kiosk currentKiosk) {
                        emitter.onNext(Boolean.valueOf(false));
                    }
                };
                // Disposing the subscription removes this subscriber's listener, so every
                // subscription cleans up only the listener it added.
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public final void cancel() {
                        HtmlEntitlementLoginFragmentViewModel.this.purpleKioskManager.removeListener(listener);
                    }
                });
                HtmlEntitlementLoginFragmentViewModel.this.purpleKioskManager.addListener(listener);
            }
        }).toFlowable(BackpressureStrategy.LATEST);
        this.loadingState = loadingFlowable;
        // The mutable sources are exposed through their read-only LiveData types, so only this
        // class can publish states and events.
        this.viewState = this.mutableViewState;
        this.events = this.mutableEventLiveData;
    }
}
