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

public final class ComposerConnectActivity extends PurpleBaseActivity {

    public static final Companion Companion = new Companion(null);

    static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ComposerConnectActivity.class), "activityViewModel", "getActivityViewModel()Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerConnectViewModel;"))};
    public ComposerConnectActivityComponent composerConnectActivityComponent;
    @Inject
    public ContentManager contentManager;
    @Inject
    public ViewModelProvider.Factory viewModelFactory;

    private final Lazy activityViewModelDelegate = LazyKt.lazy(new ViewModelInitializer());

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
    final class ViewModelInitializer extends Lambda<ComposerConnectViewModel> implements Function0<ComposerConnectViewModel> {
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
    protected void injectComponent(PurpleActivityComponent purpleActivityComponent) {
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
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!this.skipLifecycle) {
            ((LiveData) getActivityViewModel().connectivity()).removeObservers(this);
            LiveDataExtKt.observeWith((LiveData) getActivityViewModel().connectivity(), this, new ConnectivityObserver());
        }
    }

    private final void switchToComposerListFragment() {
        Companion.getLogger().debug(SwitchToListFragmentTag.INSTANCE);
        Fragment findFragmentById = getSupportFragmentManager().findFragmentById(AppResources.id.container);
        if (findFragmentById == null || !(findFragmentById instanceof ComposerConnectFragment)) {
            showFragment((Fragment) ComposerConnectFragment.Companion.newInstance());
        }
    }

    private final void switchToNoConnectivityFragment() {
        Companion.getLogger().debug(SwitchToNoConnectivityTag.INSTANCE);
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
    final class ConnectivityObserver extends Lambda<Unit> implements Function1<ConnectivityLiveData.ConnectivityState, Unit> {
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
