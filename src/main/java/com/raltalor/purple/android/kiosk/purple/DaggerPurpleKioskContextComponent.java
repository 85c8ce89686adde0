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
import com.raltalor.purple.android.kiosk.purple.search.KioskSearchFragmentViewModel;

import org.simpleframework.xml.Serializer;

import dagger.internal.DoubleCheck;

import java.util.Collections;

import javax.inject.Provider;

/**
 * The kiosk context component written out by hand: its activity components inject the kiosk
 * screens from the services of the PurpleKioskContext.
 */
public final class DaggerPurpleKioskContextComponent implements PurpleKioskContextComponent {

    private final PurpleKioskContext kioskContext;

    public DaggerPurpleKioskContextComponent(PurpleKioskContext kioskContext) {
        this.kioskContext = kioskContext;
    }

    @Override
    public PurpleKioskContextActivityComponent.Builder activityComponentBuilder() {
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
            if (activity == null) {
                throw new IllegalStateException("activity must be set");
            }
            return new ActivityComponent(module != null ? module : new PurpleKioskModule(activity, activity.getSupportFragmentManager()), activity);
        }
    }

    private final class ActivityComponent implements PurpleKioskContextActivityComponent {
        private final PurpleKioskModule module;

        private final FragmentActivity activity;

        ActivityComponent(PurpleKioskModule module, FragmentActivity activity) {
            this.module = module;
            this.activity = activity;
        }

        @Override
        public KioskConfig getKioskConfig() {
            return kioskContext.kioskConfiguration;
        }

        @Override
        public KioskListener getKioskListener() {
            return kioskContext.getKioskListener();
        }

        @Override
        public void inject(LoadFailedDialogFragment fragment) {
            LoadFailedDialogFragmentInjector.injectPresenter(fragment, kioskContext.kioskRegistry);
        }

        @Override
        public void inject(IssueNotFoundDialogFragment fragment) {
            IssueNotFoundDialogFragmentInjector.injectPresenter(fragment, kioskContext.kioskRegistry);
        }

        @Override
        public void inject(ExternalStorageFoundDialogFragment fragment) {
            ExternalStorageFoundDialogFragmentMembersInjector.injectActionUrlManager(fragment, kioskContext.getActionUrlManager());
            ExternalStorageFoundDialogFragmentMembersInjector.injectIssueContentManager(fragment, kioskContext.getKioskSettings());
            ExternalStorageFoundDialogFragmentMembersInjector.injectSettingsManager(fragment, kioskContext.getNavigationManager());
        }

        @Override
        public void inject(DeleteIssueDialogFragment fragment) {
            fragment.issueManager = kioskContext.kioskRegistry;
            fragment.kioskComponent = kioskContext;
        }

        @Override
        public void inject(KioskIssueInfoView view) {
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
            KioskIssueInfoView_MembersInjector.injectMembers(view);
        }

        @Override
        public void inject(PurpleKioskFragment fragment) {
            injectBase(fragment);
            fragment.kioskFragmentManager = module.provideDialogController();
            fragment.appResourcesManager = kioskContext.getFontLoader();
            fragment.errorReporter = kioskContext.errorReporter;
            fragment.kioskContext = kioskContext;
            fragment.kioskFragmentFactory = kioskContext.kioskOptions;
            fragment.viewModelFactory = new ViewModelProvider.Factory() {
                @Override
                @SuppressWarnings("unchecked")
                public <T extends ViewModel> T create(Class<T> modelClass) {
                    return (T) new PurpleKioskFragmentViewModel(kioskContext.getConnectivityService());
                }
            };
        }

        @Override
        public void inject(PurpleSingleIssueKioskFragment fragment) {
            injectBase(fragment);
            fragment.kioskStore = kioskContext.repository;
        }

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
            com.raltalor.purple.android.kiosk.purple.preview.PreviewActivityInjector.injectApplication(fragment, kioskContext.kioskSettings);
            com.raltalor.purple.android.kiosk.purple.preview.PreviewActivityInjector.injectKioskComponent(fragment, kioskContext.stateHolder);
            com.raltalor.purple.android.kiosk.purple.preview.PreviewActivityInjector.injectKioskContext(fragment, kioskContext);
            com.raltalor.purple.android.kiosk.purple.preview.PreviewActivityInjector.injectConnectivity(fragment, kioskContext.getConnectivityService());
            com.raltalor.purple.android.kiosk.purple.preview.PreviewActivityInjector.injectContent(fragment, kioskContext.getContentManager());
            com.raltalor.purple.android.kiosk.purple.preview.PreviewActivityInjector.injectKi(fragment, kioskContext.kioskRegistry);
        }

        @Override
        public void inject(CategoryChooserFragment fragment) {
            Serializer serializer = KioskModule.provideDefaultSerializer();
            CategoryChooserInjector.injectSerializer(fragment, serializer);
            CategoryChooserInjector.injectPreferences(fragment, kioskContext.commonsSettings.get());
            CategoryChooserInjector.injectCategoriesManager(fragment, new CategoriesManager(kioskContext.getFontLoader(), serializer, kioskContext.errorReporter));
            CategoryChooserInjector.injectNavigator(fragment, kioskContext.kioskRegistry);
            CategoryChooserInjector.injectConnectivityMonitor(fragment, kioskContext.getConnectivityService());
        }

        @Override
        public void inject(NewVersionAvailableDialogFragment fragment) {
            NewVersionAvailableDialogFragmentMembersInjector.injectIssueContentManager(fragment, kioskContext.kioskSettings);
            NewVersionAvailableDialogFragmentMembersInjector.injectKioskManager(fragment, kioskContext.stateHolder);
            NewVersionAvailableDialogFragmentMembersInjector.injectIssueNavigator(fragment, kioskContext.kioskOptions);
            NewVersionAvailableDialogFragmentMembersInjector.injectKioskState(fragment, kioskContext.kioskRegistry);
            NewVersionAvailableDialogFragmentMembersInjector.injectKioskContext(fragment, kioskContext);
            NewVersionAvailableDialogFragmentMembersInjector.injectConnectivityManager(fragment, kioskContext.getConnectivityService());
            NewVersionAvailableDialogFragmentMembersInjector.injectPurchaseManager(fragment, kioskContext.kioskConfiguration);
        }

        @Override
        public KioskSearchFragmentComponent.Builder searchComponentBuilder() {
            return new SearchComponentBuilder();
        }

        @Override
        public void inject(EntitlementFragment fragment) {
            // One presenter per fragment: the fragment asks the provider on every getPresenter().
            Provider<EntitlementPresenter> presenter = EntitlementPresenterFactory.create(KioskModule::provideEventBus,
                    () -> kioskContext.kioskConfiguration, () -> kioskContext.entitlementManager, () -> kioskContext.stateHolder,
                    () -> kioskContext.kioskRegistry, kioskContext::getConnectivityService, () -> kioskContext.kioskSettings,
                    () -> kioskContext, () -> kioskContext.kioskOptions, kioskContext::getKioskListener)::createPresenter;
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
            HtmlEntitlementLoginFragmentViewModel_Factory viewModel = HtmlEntitlementLoginFragmentViewModel_Factory.create(
                    () -> kioskContext.kioskConfiguration, kioskContext::getFontLoader, kioskContext::getMetadataManager,
                    () -> kioskContext.kioskRegistry, () -> loginMode);
            return fragment -> {
                EntitlementActivityInjector.injectActionUrlManager(fragment, kioskContext.getActionUrlManager());
                EntitlementActivityInjector.injectEventTracker(fragment, kioskContext.getMetadataManager());
                EntitlementActivityInjector.injectMenu(fragment, kioskContext.getMenuManager());
                EntitlementActivityInjector.injectKiosk(fragment, kioskContext);
                EntitlementActivityInjector.injectConnectivity(fragment, kioskContext.getConnectivityService());
                PurpleKioskBaseFragmentMembersInjector.injectViewModelFactory(fragment, new PurpleAppViewModelFactory(
                        Collections.singletonMap(HtmlEntitlementLoginFragmentViewModel.class, viewModel::createViewModel)));
            };
        }
    }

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
            Provider<LoginPresenter> presenter = LoginPresenterModule_ProvideLoginPresenterFactory.create(module, KioskModule::provideEventBus,
                    () -> kioskContext.kioskConfiguration, () -> kioskContext.entitlementManager, () -> kioskContext.stateHolder,
                    () -> kioskContext.kioskRegistry, kioskContext::getConnectivityService, () -> kioskContext.kioskSettings,
                    () -> kioskContext, () -> kioskContext.kioskOptions, kioskContext::getKioskListener);
            return fragment -> {
                EntitlementLoginFragmentInjector.injectViewModelProvider(fragment, presenter);
                EntitlementLoginFragmentInjector.injectTracker(fragment, kioskContext.getMenuManager());
            };
        }
    }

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
                PurpleKioskBaseFragmentMembersInjector.injectViewModelFactory(fragment, new KioskSearchFragmentViewModel.Factory(kioskContext.searchApi,
                        kioskContext.kioskRegistry, kioskContext.getConnectivityService(), searchPhrase, currentIssueId));
            };
        }
    }
}
