package com.raltalor.purple.android.app.purple.connect.composer;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.ComposerConnectActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.commons.ext.LiveDataExtKt;
import com.raltalor.purple.android.content.ContentManager;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import mu.KLogging;

@Metadata(d1 = "\0B\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0004\u0018\0 %2\u00020\u0001:\u0001%B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0012\u0010\u001b\u001a\u00020\u001c2\b\u0010\u001d\u001a\u0004\u0018\u00010\u001eH\u0014J\b\u0010\u001f\u001a\u00020\u001cH\u0014J\u0010\u0010 \u001a\u00020\u001c2\u0006\u0010!\u001a\u00020\"H\u0014J\b\u0010#\u001a\u00020\u001cH\u0002J\b\u0010$\u001a\u00020\u001cH\u0002R\u001b\u0010\u0003\u001a\u00020\u00048BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\u0007\u0010\b\u001a\u0004\b\u0005\u0010\u0006R\u001a\u0010\t\u001a\u00020\nX\u0086.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u000b\u0010\f\"\u0004\b\r\u0010\u000eR\u001e\u0010\u000f\u001a\u00020\u00108\u0006@\u0006X\u0087.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0011\u0010\u0012\"\u0004\b\u0013\u0010\u0014R\u001e\u0010\u0015\u001a\u00020\u00168\u0006@\u0006X\u0087.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0017\u0010\u0018\"\u0004\b\u0019\u0010\u001a\u00a8\u0006&", d2 = {"Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerConnectActivity;", "Lcom/raltalor/purple/android/app/purple/PurpleBaseActivity;", "()V", "activityViewModel", "Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerConnectViewModel;", "getActivityViewModel", "()Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerConnectViewModel;", "activityViewModel$delegate", "Lkotlin/Lazy;", "composerConnectActivityComponent", "Lcom/raltalor/purple/android/app/purple/ComposerConnectActivityComponent;", "getComposerConnectActivityComponent", "()Lcom/raltalor/purple/android/app/purple/ComposerConnectActivityComponent;", "setComposerConnectActivityComponent", "(Lcom/raltalor/purple/android/app/purple/ComposerConnectActivityComponent;)V", "contentManager", "Lcom/raltalor/purple/android/content/ContentManager;", "getContentManager", "()Lcom/raltalor/purple/android/content/ContentManager;", "setContentManager", "(Lcom/raltalor/purple/android/content/ContentManager;)V", "viewModelFactory", "Landroid/arch/lifecycle/ViewModelProvider$Factory;", "getViewModelFactory", "()Landroid/arch/lifecycle/ViewModelProvider$Factory;", "setViewModelFactory", "(Landroid/arch/lifecycle/ViewModelProvider$Factory;)V", "onCreate", "", "savedInstanceState", "Landroid/os/Bundle;", "onStart", "performInjection", "component", "Lcom/raltalor/purple/android/app/purple/PurpleActivityComponent;", "switchToComposerListFragment", "switchToNoConnectivityFragment", "Companion", "app-purple_release"})
public final class ComposerConnectActivity extends PurpleBaseActivity {

    public static final Companion Companion = new Companion(null);

    static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ComposerConnectActivity.class), "activityViewModel", "getActivityViewModel()Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerConnectViewModel;"))};
    public ComposerConnectActivityComponent composerConnectActivityComponent;
    @Inject
    public ContentManager contentManager;
    @Inject
    public ViewModelProvider.Factory viewModelFactory;

    private final Lazy activityViewModelDelegate = LazyKt.lazy(new ViewModelInitializer());

    @Metadata(d1 = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0007\u00a8\u0006\u0007", d2 = {"Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerConnectActivity$Companion;", "Lmu/KLogging;", "()V", "createStartIntent", "Landroid/content/Intent;", "context", "Landroid/content/Context;", "app-purple_release"})
    public static final class Companion extends KLogging {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Intent createStartIntent(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            return new Intent(context, ComposerConnectActivity.class);
        }
    }

    /** Resolves the view model through the injected factory on first access. */
    @Metadata(d1 = "\0\b\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", d2 = {"<anonymous>", "Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerConnectViewModel;", "invoke"})
    final class ViewModelInitializer extends Lambda implements Function0<ComposerConnectViewModel> {
        ViewModelInitializer() {
            super(0);
        }

        @Override
        public final ComposerConnectViewModel invoke() {
            ViewModel viewModel = ViewModelProviders.of(ComposerConnectActivity.this, ComposerConnectActivity.this.getViewModelFactory()).get(ComposerConnectViewModel.class);
            Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(th\u2026.get(viewModelClass.java)");
            return (ComposerConnectViewModel) viewModel;
        }
    }

    public final ViewModelProvider.Factory getViewModelFactory() {
        ViewModelProvider.Factory factory = this.viewModelFactory;
        if (factory == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
        }
        return factory;
    }

    public final ComposerConnectActivityComponent getComposerConnectActivityComponent() {
        ComposerConnectActivityComponent composerConnectActivityComponent2 = this.composerConnectActivityComponent;
        if (composerConnectActivityComponent2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("composerConnectActivityComponent");
        }
        return composerConnectActivityComponent2;
    }

    @Override
    protected void performInjection(PurpleActivityComponent purpleActivityComponent) {
        Intrinsics.checkParameterIsNotNull(purpleActivityComponent, "component");
        this.composerConnectActivityComponent = purpleActivityComponent.composerConnectActivityComponentBuilder().module(new ComposerConnectActivityModule()).build();
        ComposerConnectActivityComponent composerConnectActivityComponent2 = this.composerConnectActivityComponent;
        if (composerConnectActivityComponent2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("composerConnectActivityComponent");
        }
        composerConnectActivityComponent2.inject(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppConfig appConfig = this.appConfig;
        Intrinsics.checkExpressionValueIsNotNull(appConfig, "mAppConfigurationManager");
        if (!appConfig.isComposerConnectEnabled()) {
            finish();
        } else if (handleInitialOrientation()) {
        } else {
            setContentView(AppResources.layout.activity_composer_connect);
            setActionBarTitle(AppResources.string.composer_connect_title);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.a(true);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!this.skipLifecycle) {
            LiveDataExtKt.observeWith((LiveData) getActivityViewModel().connectivity(), this, new ConnectivityObserver());
        }
    }

    private final void switchToComposerListFragment() {
        Companion.d().b(SwitchToListFragmentTag.INSTANCE);
        Fragment findFragmentById = getSupportFragmentManager().findFragmentById(AppResources.id.container);
        if (findFragmentById == null || !(findFragmentById instanceof ComposerConnectFragment)) {
            showFragment((Fragment) ComposerConnectFragment.Companion.newInstance());
        }
    }

    private final void switchToNoConnectivityFragment() {
        Companion.d().b(SwitchToNoConnectivityTag.INSTANCE);
        Fragment findFragmentById = getSupportFragmentManager().findFragmentById(AppResources.id.container);
        if (findFragmentById == null || !(findFragmentById instanceof NoConnectivityFragment)) {
            showFragment((Fragment) NoConnectivityFragment.Companion.newInstance());
        }
    }

    public static final Intent createStartIntent(Context context) {
        return Companion.createStartIntent(context);
    }

    private final ComposerConnectViewModel getActivityViewModel() {
        Lazy lazy = this.activityViewModelDelegate;
        KProperty property = $$delegatedProperties[0];
        return (ComposerConnectViewModel) lazy.getValue();
    }

    /** Shows the composer list on Wi-Fi and the no-connectivity screen otherwise. */
    @Metadata(d1 = "\0\u000e\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u00012\b\u0010\u0002\u001a\u0004\u0018\u00010\u0003H\n\u00a2\u0006\u0002\b\u0004", d2 = {"<anonymous>", "", "state", "Lcom/raltalor/purple/android/app/purple/connect/composer/ConnectivityLiveData$ConnectivityState;", "invoke"})
    final class ConnectivityObserver extends Lambda implements Function1<ConnectivityLiveData.ConnectivityState, Unit> {
        ConnectivityObserver() {
            super(1);
        }

        @Override
        public Unit invoke(ConnectivityLiveData.ConnectivityState connectivityState) {
            onConnectivityChanged(connectivityState);
            return Unit.INSTANCE;
        }

        public final void onConnectivityChanged(ConnectivityLiveData.ConnectivityState connectivityState) {
            if (connectivityState != null) {
                switch (connectivityState) {
                    case Wifi:
                        ComposerConnectActivity.this.switchToComposerListFragment();
                        return;
                    default:
                        break;
                }
            }
            ComposerConnectActivity.this.switchToNoConnectivityFragment();
        }
    }
}
