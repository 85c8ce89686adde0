/*
 * Builds per-activity injectors for the kiosk screens from one PurpleKioskContext.
 * activityComponentBuilder yields a builder that needs a FragmentActivity and optionally a
 * PurpleKioskModule. The resulting ActivityComponent fills each screen's members from the
 * context's fields and getters, and hands out nested builders for search, channel, promo and the
 * two login screens. Most injections read the context at the moment inject runs, while channel and
 * promo components create some objects once at build. Event buses are scoped: one per activity
 * component for the purchase screens, one per channel component and one per promo component.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.v4.app.FragmentActivity;

import com.raltalor.purple.android.app.purple.PurpleAppViewModelFactory;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.categories.CategoriesManager;
import com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserFragment;
import com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserInjector;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementActivityInjector;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment_MembersInjector;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementLoginFragmentInjector;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementPresenter;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementPresenterFactory;
import com.raltalor.purple.android.kiosk.purple.entitlement.HtmlEntitlementLoginFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.HtmlEntitlementLoginFragmentViewModel;
import com.raltalor.purple.android.kiosk.purple.entitlement.HtmlEntitlementLoginFragmentViewModel_Factory;
import com.raltalor.purple.android.kiosk.purple.entitlement.LoginPresenter;
import com.raltalor.purple.android.kiosk.purple.entitlement.LoginPresenterModule;
import com.raltalor.purple.android.kiosk.purple.entitlement.LoginPresenterModule_ProvideLoginPresenterFactory;
import com.raltalor.purple.android.kiosk.purple.promo.PromoFragment;
import com.raltalor.purple.android.kiosk.purple.promo.PromoFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.promo.PromoModule;
import com.raltalor.purple.android.kiosk.purple.search.KioskSearchFragmentViewModel;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.storytellingengine.android.StorytellingConfig;
import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;

import de.psdev.asyncotto.EventBus;

import org.simpleframework.xml.Serializer;

import dagger.internal.DoubleCheck;

import java.util.Collections;

import javax.inject.Provider;

/**
 * The kiosk context component written out by hand: its activity components inject the kiosk
 * screens from the services of the PurpleKioskContext.
 */
public final class DaggerPurpleKioskContextComponent implements PurpleKioskContextComponent {

    /**
     * The single context that every nested builder and component reads from; the inner classes
     * reach it through this enclosing instance.
     */
    private final PurpleKioskContext kioskContext;

    /**
     * Only stores the context; nothing is read from it until a builder is used or a screen is
     * injected.
     */
    public DaggerPurpleKioskContextComponent(PurpleKioskContext kioskContext) {
        this.kioskContext = kioskContext;
    }

    @Override
    public PurpleKioskContextActivityComponent.Builder activityComponentBuilder() {
        // A fresh builder on each call, so each build yields its own ActivityComponent with its
        // own purchase event bus.
        return new ActivityComponentBuilder();
    }

    private final class ActivityComponentBuilder implements PurpleKioskContextActivityComponent.Builder {
        private FragmentActivity activity;
        private PurpleKioskModule module;

        @Override
        public PurpleKioskContextActivityComponent.Builder activity(FragmentActivity activity) {
            this.activity = activity;
            return this;
        }

        @Override
        public PurpleKioskContextActivityComponent.Builder purpleKioskModule(PurpleKioskModule module) {
            this.module = module;
            return this;
        }

        @Override
        public PurpleKioskContextActivityComponent build() {
            // The activity is required because it backs the default module, the
            // ChannelConfigManager and the promo scripting engine. Without it, build throws
            // IllegalStateException instead of failing later on a null.
            if (activity == null) {
                throw new IllegalStateException("activity must be set");
            }
            // When no module was supplied, a default PurpleKioskModule is built from the activity
            // and its support FragmentManager; a supplied module is used as it is.
            return new ActivityComponent(module != null ? module : new PurpleKioskModule(activity, activity.getSupportFragmentManager()), activity);
        }
    }

    /**
     * Keeps the module and the activity for the injections that need them and takes every other
     * value from kioskContext.
     */
    private final class ActivityComponent implements PurpleKioskContextActivityComponent {
        private final PurpleKioskModule module;

        private final FragmentActivity activity;

        ActivityComponent(PurpleKioskModule module, FragmentActivity activity) {
            this.module = module;
            this.activity = activity;
        }

        @Override
        public KioskConfig getKioskConfig() {
            // Reads the field at call time, so it returns whatever kioskConfiguration holds when
            // asked.
            return kioskContext.kioskConfiguration;
        }

        @Override
        public KioskListener getKioskListener() {
            return kioskContext.getKioskListener();
        }

        @Override
        public void inject(LoadFailedDialogFragment fragment) {
            // Both error dialogs receive kioskRegistry as their presenter through their static
            // injector helpers.
            LoadFailedDialogFragmentInjector.injectPresenter(fragment, kioskContext.kioskRegistry);
        }

        @Override
        public void inject(IssueNotFoundDialogFragment fragment) {
            IssueNotFoundDialogFragmentInjector.injectPresenter(fragment, kioskContext.kioskRegistry);
        }

        @Override
        public void inject(ExternalStorageFoundDialogFragment fragment) {
            // Each value comes from the context: the action URL manager, getKioskSettings as the
            // issue content manager, and getNavigationManager as the settings manager.
            ExternalStorageFoundDialogFragmentMembersInjector.injectActionUrlManager(fragment, kioskContext.getActionUrlManager());
            ExternalStorageFoundDialogFragmentMembersInjector.injectIssueContentManager(fragment, kioskContext.getKioskSettings());
            ExternalStorageFoundDialogFragmentMembersInjector.injectSettingsManager(fragment, kioskContext.getNavigationManager());
        }

        @Override
        public void inject(DeleteIssueDialogFragment fragment) {
            // The fields are assigned directly rather than through an injector, which requires
            // them to be non-private and visible from this package.
            fragment.issueManager = kioskContext.kioskRegistry;
            fragment.kioskComponent = kioskContext;
        }

        @Override
        public void inject(KioskIssueInfoView view) {
            // Each call pairs one view member with one context value, and the pairing is what the
            // view receives whatever the method name says; for example, injectTracker gets
            // httpConfig and injectPresenter gets kioskConfiguration.
            KioskIssueInfoView_MembersInjector.injectIssueStore(view, kioskContext.kioskRegistry);
            KioskIssueInfoView_MembersInjector.injectConnectivity(view, kioskContext.getConnectivityService());
            KioskIssueInfoView_MembersInjector.injectKioskConfig(view, kioskContext.kioskSettings);
            KioskIssueInfoView_MembersInjector.injectTracker(view, kioskContext.httpConfig);
            KioskIssueInfoView_MembersInjector.injectPresenter(view, kioskContext.kioskConfiguration);
            KioskIssueInfoView_MembersInjector.injectKioskSettings(view, kioskContext.stateHolder);
            KioskIssueInfoView_MembersInjector.injectActionUrlManager(view, kioskContext.getActionUrlManager());
            KioskIssueInfoView_MembersInjector.injectBusiness(view, kioskContext.kioskOptions);
            KioskIssueInfoView_MembersInjector.injectEntitlementManager(view, kioskContext.entitlementManager);
            KioskIssueInfoView_MembersInjector.injectHost(view, kioskContext);
            // Runs after the individual setters, so every member set above is already in place
            // when it executes.
            KioskIssueInfoView_MembersInjector.injectMembers(view);
        }

        @Override
        public void inject(PurpleKioskFragment fragment) {
            // The shared base injection comes first, then the fields specific to this fragment.
            injectBase(fragment);
            // The dialog controller comes from this activity's module; every other value here is
            // taken from kioskContext.
            fragment.kioskFragmentManager = module.provideDialogController();
            fragment.appResourcesManager = kioskContext.getFontLoader();
            fragment.errorReporter = kioskContext.errorReporter;
            fragment.kioskContext = kioskContext;
            fragment.kioskFragmentFactory = kioskContext.kioskOptions;
            // The factory ignores the requested class and always builds
            // PurpleKioskFragmentViewModel, so the unchecked cast requires that the fragment
            // requests only that view model class.
            fragment.viewModelFactory = new ViewModelProvider.Factory() {
                @Override
                @SuppressWarnings("unchecked")
                public <T extends ViewModel> T create(Class<T> modelClass) {
                    // Creates a new view model on each create call with the connectivity service
                    // current at that time.
                    return (T) new PurpleKioskFragmentViewModel(kioskContext.getConnectivityService());
                }
            };
        }

        @Override
        public void inject(PurpleSingleIssueKioskFragment fragment) {
            injectBase(fragment);
            // The single-issue screen gets the shared base injection plus kioskStore, taken from
            // the context's repository field.
            fragment.kioskStore = kioskContext.repository;
        }

        @Override
        public void inject(PublicationIssuesFragment fragment) {
            // The factory takes suppliers, so kioskRegistry, kioskSettings, stateHolder and
            // kioskConfiguration are read from the context when a view model is created, not now.
            // commonsSettings is passed as the object whose get() is called elsewhere.
            KioskFragmentViewModel_Factory viewModel = KioskFragmentViewModel_Factory.create(() -> kioskContext.kioskRegistry,
                    () -> kioskContext.kioskSettings, () -> kioskContext.stateHolder, () -> kioskContext.kioskConfiguration, kioskContext.commonsSettings);
            // A single-entry map keyed by KioskFragmentViewModel.class, whose value is the
            // factory's createViewModel.
            PurpleKioskBaseFragmentMembersInjector.injectViewModelFactory(fragment, new PurpleAppViewModelFactory(
                    Collections.singletonMap(KioskFragmentViewModel.class, viewModel::createViewModel)));
            KioskFragment_MembersInjector.injectConnectivityMonitor(fragment, kioskContext.getConnectivityService());
            KioskFragment_MembersInjector.injectKioskStore(fragment, kioskContext.kioskRegistry);
            KioskFragment_MembersInjector.injectKioskSettings(fragment, kioskContext.kioskSettings);
            KioskFragment_MembersInjector.injectKioskConfig(fragment, kioskContext.kioskConfiguration);
            KioskFragment_MembersInjector.injectNavigator(fragment, kioskContext);
            KioskFragment_MembersInjector.injectListenerRegistry(fragment, kioskContext.stateHolder);
            KioskFragment_MembersInjector.injectFragmentFactory(fragment, kioskContext.kioskOptions);
            // Here commonsSettings is resolved with get() at injection time, unlike the view model
            // factory above, which keeps the unresolved object.
            KioskFragment_MembersInjector.injectDataStore(fragment, kioskContext.commonsSettings.get());
            KioskFragment_MembersInjector.injectActionUrlManager(fragment, kioskContext.getActionUrlManager());
            // The kiosk listener goes in as the fragment's action dispatcher.
            KioskFragment_MembersInjector.injectActionDispatcher(fragment, kioskContext.getKioskListener());
        }

        /**
         * Shared by PurpleKioskFragment and PurpleSingleIssueKioskFragment. It sets twelve members
         * on any BasePurpleKioskFragment, each read from the context when injectBase runs.
         */
        private void injectBase(BasePurpleKioskFragment fragment) {
            KioskFragmentInjector.setKiosk(fragment, kioskContext.kioskRegistry);
            KioskFragmentInjector.setKioskSettings(fragment, kioskContext.kioskSettings);
            KioskFragmentInjector.setApp(fragment, kioskContext.getNavigationManager());
            KioskFragmentInjector.setConnectivity(fragment, kioskContext.getConnectivityService());
            KioskFragmentInjector.setStatusSource(fragment, kioskContext.commonsSettings.get());
            KioskFragmentInjector.setAppSettings(fragment, kioskContext.getAppRouter());
            KioskFragmentInjector.setMenu(fragment, kioskContext.getMenuManager());
            KioskFragmentInjector.setActionUrl(fragment, kioskContext.getActionUrlManager());
            KioskFragmentInjector.setEventBus(fragment, kioskContext.stateHolder);
            KioskFragmentInjector.setKioskConfig(fragment, kioskContext.kioskConfiguration);
            KioskFragmentInjector.setEntitlement(fragment, kioskContext.entitlementManager);
            KioskFragmentInjector.setAppEvents(fragment, kioskContext.getMetadataManager());
        }

        @Override
        public void inject(com.raltalor.purple.android.kiosk.purple.preview.KioskIssuePreviewFragment fragment) {
            // The preview screen gets six members from the context, one of which is the context
            // itself.
            com.raltalor.purple.android.kiosk.purple.preview.PreviewActivityInjector.injectApplication(fragment, kioskContext.kioskSettings);
            com.raltalor.purple.android.kiosk.purple.preview.PreviewActivityInjector.injectKioskComponent(fragment, kioskContext.stateHolder);
            com.raltalor.purple.android.kiosk.purple.preview.PreviewActivityInjector.injectKioskContext(fragment, kioskContext);
            com.raltalor.purple.android.kiosk.purple.preview.PreviewActivityInjector.injectConnectivity(fragment, kioskContext.getConnectivityService());
            com.raltalor.purple.android.kiosk.purple.preview.PreviewActivityInjector.injectContent(fragment, kioskContext.getContentManager());
            com.raltalor.purple.android.kiosk.purple.preview.PreviewActivityInjector.injectKi(fragment, kioskContext.kioskRegistry);
        }

        @Override
        public void inject(CategoryChooserFragment fragment) {
            // One serializer for this injection, shared by the fragment and the CategoriesManager
            // built for it, so both hold the same instance.
            Serializer serializer = KioskModule.provideDefaultSerializer();
            CategoryChooserInjector.injectSerializer(fragment, serializer);
            CategoryChooserInjector.injectPreferences(fragment, kioskContext.commonsSettings.get());
            // A new CategoriesManager for each injected fragment, built from the font loader, the
            // serializer above and the error reporter.
            CategoryChooserInjector.injectCategoriesManager(fragment, new CategoriesManager(kioskContext.getFontLoader(), serializer, kioskContext.errorReporter));
            CategoryChooserInjector.injectNavigator(fragment, kioskContext.kioskRegistry);
            CategoryChooserInjector.injectConnectivityMonitor(fragment, kioskContext.getConnectivityService());
        }

        @Override
        public void inject(NewVersionAvailableDialogFragment fragment) {
            // All seven members come from the context, the context itself included.
            NewVersionAvailableDialogFragmentMembersInjector.injectIssueContentManager(fragment, kioskContext.kioskSettings);
            NewVersionAvailableDialogFragmentMembersInjector.injectKioskManager(fragment, kioskContext.stateHolder);
            NewVersionAvailableDialogFragmentMembersInjector.injectIssueNavigator(fragment, kioskContext.kioskOptions);
            NewVersionAvailableDialogFragmentMembersInjector.injectKioskState(fragment, kioskContext.kioskRegistry);
            NewVersionAvailableDialogFragmentMembersInjector.injectKioskContext(fragment, kioskContext);
            NewVersionAvailableDialogFragmentMembersInjector.injectConnectivityManager(fragment, kioskContext.getConnectivityService());
            NewVersionAvailableDialogFragmentMembersInjector.injectPurchaseManager(fragment, kioskContext.kioskConfiguration);
        }

        /** One bus for the purchase screens: the offers and codes tell the issue's purchase screen to reload. */
        private final de.psdev.asyncotto.EventBus purchaseEventBus = KioskModule.provideEventBus();

        @Override
        public void inject(com.raltalor.purple.android.kiosk.purple.injection.PurchaseIssueFragment fragment) {
            // Shares purchaseEventBus with the PaymentOptionsFragment, SubscriptionsFragment and
            // CodesFragment this component injects; a purchase screen in another activity's
            // component gets a different bus.
            PurpleKioskBaseFragmentMembersInjector.injectEventBus(fragment, purchaseEventBus);
            com.raltalor.purple.android.kiosk.purple.injection.PurchaseIssueFragmentInjector.injectPurchaseController(fragment, kioskContext.kioskRegistry);
            com.raltalor.purple.android.kiosk.purple.injection.PurchaseIssueFragmentInjector.injectPurchaseRepository(fragment, kioskContext.repository);
            // Here injectKioskManager receives the context object itself.
            com.raltalor.purple.android.kiosk.purple.injection.PurchaseIssueFragmentInjector.injectKioskManager(fragment, kioskContext);
        }

        @Override
        public void inject(PaymentOptionsFragment fragment) {
            PurpleKioskBaseFragmentMembersInjector.injectEventBus(fragment, purchaseEventBus);
            PaymentOptionsFragment_MembersInjector.injectPresenter(fragment, kioskContext.kioskConfiguration);
            PaymentOptionsFragment_MembersInjector.injectKioskManager(fragment, kioskContext.kioskRegistry);
        }

        @Override
        public void inject(com.raltalor.purple.android.kiosk.purple.subscriptions.SubscriptionsFragment fragment) {
            PurpleKioskBaseFragmentMembersInjector.injectEventBus(fragment, purchaseEventBus);
            // The bus is set first, then the four services are passed in one injectMembers call.
            com.raltalor.purple.android.kiosk.purple.subscriptions.SubscriptionsFragment_MembersInjector.injectMembers(fragment, kioskContext.kioskRegistry,
                    kioskContext.stateHolder, kioskContext.httpConfig, kioskContext.getConnectivityService());
        }

        @Override
        public void inject(com.raltalor.purple.android.kiosk.purple.subscriptions.injection.CodesFragment fragment) {
            PurpleKioskBaseFragmentMembersInjector.injectEventBus(fragment, purchaseEventBus);
            com.raltalor.purple.android.kiosk.purple.subscriptions.injection.SubscriptionsInjector.injectStore(fragment, kioskContext.kioskRegistry);
            com.raltalor.purple.android.kiosk.purple.subscriptions.injection.SubscriptionsInjector.injectSubscriptionsHelper(fragment, kioskContext.kioskConfiguration);
            com.raltalor.purple.android.kiosk.purple.subscriptions.injection.SubscriptionsInjector.injectSubscriptionsManager(fragment, kioskContext.stateHolder);
            com.raltalor.purple.android.kiosk.purple.subscriptions.injection.SubscriptionsInjector.injectConnectivityMonitor(fragment, kioskContext.getConnectivityService());
        }

        @Override
        public KioskSearchFragmentComponent.Builder searchComponentBuilder() {
            // A new search builder per call, holding its own phrase and current issue id.
            return new SearchComponentBuilder();
        }

        @Override
        public void inject(com.raltalor.purple.android.kiosk.purple.channels.ChannelPagerFragment fragment) {
            // Direct field writes, so these three fields must be non-private; their values are
            // kioskRegistry, kioskOptions and stateHolder.
            fragment.manager = kioskContext.kioskRegistry;
            fragment.fragmentFactory = kioskContext.kioskOptions;
            fragment.purchasesManager = kioskContext.stateHolder;
        }

        @Override
        public KioskChannelFragmentComponent.Builder channelComponentBuilder() {
            // Anonymous builder whose only input is the channel module.
            return new KioskChannelFragmentComponent.Builder() {
                private com.raltalor.purple.android.kiosk.purple.channels.KioskChannelFragmentModule channelModule;

                @Override
                public KioskChannelFragmentComponent.Builder kioskChannelFragmentModule(com.raltalor.purple.android.kiosk.purple.channels.KioskChannelFragmentModule channelModule) {
                    this.channelModule = channelModule;
                    return this;
                }

                @Override
                public KioskChannelFragmentComponent build() {
                    // The channel module is required; build throws IllegalStateException without
                    // it.
                    if (channelModule == null) {
                        throw new IllegalStateException("kioskChannelFragmentModule must be set");
                    }
                    // One bus per channel screen: its article tiles post the taps that the screen opens.
                    de.psdev.asyncotto.EventBus eventBus = KioskModule.provideEventBus();
                    // Created once per channel component and shared by every fragment that
                    // component injects. Its httpConfig, bus, font loader and stateHolder arrive
                    // as suppliers, and its issue view model factory uses this activity
                    // component's module; adapter.get() runs at each injection below.
                    com.raltalor.purple.android.kiosk.purple.channels.ChannelArticlesAdapterFactory adapter = new com.raltalor.purple.android.kiosk.purple.channels.ChannelArticlesAdapterFactory(
                            channelModule, () -> kioskContext.httpConfig, () -> eventBus, kioskContext::getFontLoader, () -> kioskContext.stateHolder,
                            PurpleKioskModuleProvideIssueViewModelFactory.create(module, kioskContext::getFontLoader));
                    // The component is a lambda whose single inject method sets the channel bus,
                    // an article view holder, the manager, a ChannelConfigManager and the context.
                    return fragment -> {
                        PurpleKioskBaseFragmentMembersInjector.injectEventBus(fragment, eventBus);
                        com.raltalor.purple.android.kiosk.purple.channels.ChannelFragmentMembersInjector.injectArticleViewHolder(fragment, adapter.get());
                        com.raltalor.purple.android.kiosk.purple.channels.ChannelFragmentMembersInjector.injectManager(fragment, kioskContext.kioskRegistry);
                        // A new ChannelConfigManager for each injected fragment, tied to this
                        // component's activity.
                        fragment.channelConfigManager = new com.raltalor.purple.android.kiosk.purple.channels.ChannelConfigManager(activity, kioskContext.getFontLoader(), kioskContext.errorReporter);
                        fragment.kioskContext = kioskContext;
                    };
                }
            };
        }

        @Override
        public PromoComponent.Builder promoComponentBuilder() {
            // The promo builder keeps this component's activity to build the scripting engine.
            return new PromoComponentBuilder(activity);
        }

        @Override
        public void inject(EntitlementFragment fragment) {
            // One presenter per fragment: the fragment asks the provider on every getPresenter().
            Provider<EntitlementPresenter> presenter = EntitlementPresenterFactory.create(KioskModule::provideEventBus,
                    () -> kioskContext.kioskConfiguration, () -> kioskContext.entitlementManager, () -> kioskContext.stateHolder,
                    () -> kioskContext.kioskRegistry, kioskContext::getConnectivityService, () -> kioskContext.kioskSettings,
                    () -> kioskContext, () -> kioskContext.kioskOptions, kioskContext::getKioskListener)::createPresenter;
            // DoubleCheck.provider caches the first presenter the wrapped provider creates and
            // returns it on every later get. Each inject call wraps a new provider, so each
            // fragment gets its own presenter. Its event bus supplier is
            // KioskModule::provideEventBus, not the activity's purchase bus.
            EntitlementFragment_MembersInjector.injectPresenter(fragment, DoubleCheck.provider(presenter));
        }

        @Override
        public KioskEntitlementLoginFragmentComponent.Builder loginComponentBuilder() {
            return new LoginComponentBuilder();
        }

        @Override
        public KioskHtmlEntitlementLoginFragmentComponent.Builder htmlEntitlementLoginComponentBuilder() {
            return new HtmlLoginComponentBuilder();
        }
    }

    /**
     * Both the fragment and the login mode are required; build throws IllegalStateException if
     * either is unset.
     */
    private final class HtmlLoginComponentBuilder implements KioskHtmlEntitlementLoginFragmentComponent.Builder {
        private HtmlEntitlementLoginFragment fragment;
        private LoginMode loginMode;

        @Override
        public KioskHtmlEntitlementLoginFragmentComponent.Builder kioskHtmlEntitlementFragment(HtmlEntitlementLoginFragment fragment) {
            this.fragment = fragment;
            return this;
        }

        @Override
        public KioskHtmlEntitlementLoginFragmentComponent.Builder bindLoginMode(LoginMode loginMode) {
            this.loginMode = loginMode;
            return this;
        }

        @Override
        public KioskHtmlEntitlementLoginFragmentComponent build() {
            if (fragment == null || loginMode == null) {
                throw new IllegalStateException("fragment and loginMode must be set");
            }
            // The login mode is read through a lambda over this builder's field, so the view model
            // gets the value the field holds when the view model is created.
            HtmlEntitlementLoginFragmentViewModel_Factory viewModel = HtmlEntitlementLoginFragmentViewModel_Factory.create(
                    () -> kioskContext.kioskConfiguration, kioskContext::getFontLoader, kioskContext::getMetadataManager,
                    () -> kioskContext.kioskRegistry, () -> loginMode);
            // Inside the lambda, fragment is the parameter passed to inject, which shadows the
            // builder's field of the same name.
            return fragment -> {
                EntitlementActivityInjector.injectActionUrlManager(fragment, kioskContext.getActionUrlManager());
                EntitlementActivityInjector.injectEventTracker(fragment, kioskContext.getMetadataManager());
                EntitlementActivityInjector.injectMenu(fragment, kioskContext.getMenuManager());
                EntitlementActivityInjector.injectKiosk(fragment, kioskContext);
                EntitlementActivityInjector.injectConnectivity(fragment, kioskContext.getConnectivityService());
                // The view model factory goes in last, as a single-entry map for
                // HtmlEntitlementLoginFragmentViewModel.
                PurpleKioskBaseFragmentMembersInjector.injectViewModelFactory(fragment, new PurpleAppViewModelFactory(
                        Collections.singletonMap(HtmlEntitlementLoginFragmentViewModel.class, viewModel::createViewModel)));
            };
        }
    }

    /**
     * Requires a LoginPresenterModule; build throws IllegalStateException without it.
     */
    private final class LoginComponentBuilder implements KioskEntitlementLoginFragmentComponent.Builder {
        private LoginPresenterModule module;

        @Override
        public KioskEntitlementLoginFragmentComponent.Builder loginPresenterModule(LoginPresenterModule module) {
            this.module = module;
            return this;
        }

        @Override
        public KioskEntitlementLoginFragmentComponent build() {
            if (module == null) {
                throw new IllegalStateException("loginPresenterModule must be set");
            }
            // Takes the same suppliers as the EntitlementFragment presenter, plus the module. The
            // provider is not wrapped in DoubleCheck here, so whether get returns one presenter or
            // several is up to the factory's provider.
            Provider<LoginPresenter> presenter = LoginPresenterModule_ProvideLoginPresenterFactory.create(module, KioskModule::provideEventBus,
                    () -> kioskContext.kioskConfiguration, () -> kioskContext.entitlementManager, () -> kioskContext.stateHolder,
                    () -> kioskContext.kioskRegistry, kioskContext::getConnectivityService, () -> kioskContext.kioskSettings,
                    () -> kioskContext, () -> kioskContext.kioskOptions, kioskContext::getKioskListener);
            return fragment -> {
                // The fragment receives the provider itself rather than a presenter, and
                // getMenuManager goes in as the tracker.
                EntitlementLoginFragmentInjector.injectViewModelProvider(fragment, presenter);
                EntitlementLoginFragmentInjector.injectTracker(fragment, kioskContext.getMenuManager());
            };
        }
    }

    /**
     * The activity comes from the activity component and the PromoModule from the caller; build
     * throws IllegalStateException without the module.
     */
    private final class PromoComponentBuilder implements PromoComponent.Builder {
        private final FragmentActivity activity;
        private PromoModule module;

        PromoComponentBuilder(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public PromoComponent.Builder promoModule(PromoModule module) {
            this.module = module;
            return this;
        }

        @Override
        public PromoComponent build() {
            if (module == null) {
                throw new IllegalStateException("promoModule must be set");
            }
            // Content, config and bus are made once in build. Every PromoFragment the returned
            // component injects shares them, and getStorytellingConfig and getEventBus return
            // those same instances.
            StorytellingContent content = module.provideContentProvider(kioskContext.kioskSettings);
            // The config needs the content and a scripting engine built from the activity and its
            // resources, so the content has to be created first.
            StorytellingConfig config = module.provideStorytellingConfig(content,
                    module.providesScriptingEngine(activity, activity.getResources()));
            // The module is given a bus from KioskModule.provideEventBus and returns the bus this
            // component then uses.
            EventBus eventBus = module.provideEventBus(KioskModule.provideEventBus());
            return new PromoComponent() {
                @Override
                public void inject(PromoFragment fragment) {
                    // Ten members. The storytelling fragment factory is requested from the module
                    // on each injection, while the content and the bus are the instances built
                    // above.
                    PromoFragmentMembersInjector.injectIssueStore(fragment, kioskContext.kioskRegistry);
                    PromoFragmentMembersInjector.injectKioskStore(fragment, kioskContext.kioskConfiguration);
                    PromoFragmentMembersInjector.injectKioskDownloader(fragment, kioskContext.kioskSettings);
                    PromoFragmentMembersInjector.injectNetworkMonitor(fragment, kioskContext.getConnectivityService());
                    PromoFragmentMembersInjector.injectKioskHost(fragment, kioskContext);
                    PromoFragmentMembersInjector.injectStorytellingFactory(fragment, module.provideStorytellingFragmentFactory());
                    PromoFragmentMembersInjector.injectContentManager(fragment, kioskContext.getContentManager());
                    PromoFragmentMembersInjector.injectActionUrlManager(fragment, kioskContext.getActionUrlManager());
                    PromoFragmentMembersInjector.injectContentProvider(fragment, content);
                    PurpleKioskBaseFragmentMembersInjector.injectEventBus(fragment, eventBus);
                }

                @Override
                public MetadataManager getMetadataManager() {
                    // Unlike the config and the bus, the metadata manager is read from the context
                    // on each call.
                    return kioskContext.getMetadataManager();
                }

                @Override
                public StorytellingConfig getStorytellingConfig() {
                    return config;
                }

                @Override
                public EventBus getEventBus() {
                    return eventBus;
                }
            };
        }
    }

    /**
     * Neither bound value is checked by build, so a missing phrase or issue id reaches the view
     * model factory as null.
     */
    private final class SearchComponentBuilder implements KioskSearchFragmentComponent.Builder {
        private String searchPhrase;
        private String currentIssueId;

        @Override
        public KioskSearchFragmentComponent.Builder bindCurrentIssueId(String currentIssueId) {
            this.currentIssueId = currentIssueId;
            return this;
        }

        @Override
        public KioskSearchFragmentComponent.Builder bindSearchPhrase(String searchPhrase) {
            this.searchPhrase = searchPhrase;
            return this;
        }

        @Override
        public KioskSearchFragmentComponent build() {
            // The component is a lambda, so searchPhrase and currentIssueId are read from this
            // builder's fields when inject runs, not when build runs.
            return fragment -> {
                fragment.setKioskManager(kioskContext.kioskRegistry);
                fragment.setIssueContentManager(kioskContext.kioskSettings);
                fragment.setKioskContext(kioskContext);
                fragment.setKioskPurchasesManager(kioskContext.stateHolder);
                if (kioskContext.kioskOptions != null) {
                    // No KioskFragmentFactory is bound yet; the lateinit field then stays unset.
                    fragment.setKioskFragmentFactory(kioskContext.kioskOptions);
                }
                fragment.setAppMenuManager(kioskContext.getMenuManager());
                fragment.setKioskConfigurationManager(kioskContext.kioskConfiguration);
                // Creates a new search view model factory for each injection from searchApi,
                // kioskRegistry and the current connectivity service, plus the builder's phrase
                // and issue id.
                PurpleKioskBaseFragmentMembersInjector.injectViewModelFactory(fragment, new KioskSearchFragmentViewModel.Factory(kioskContext.searchApi,
                        kioskContext.kioskRegistry, kioskContext.getConnectivityService(), searchPhrase, currentIssueId));
            };
        }
    }
}
