/*
 * Dagger factory that builds a ScriptEngine through PromoModule.providesScriptingEngine. get
 * resolves the Context and Resources providers at every call, in that order, and passes both
 * values to the static provideScriptEngine. That method fails with a NullPointerException if the
 * module returns null.
 */
package com.raltalor.purple.android.kiosk.purple.promo;

import android.content.Context;
import android.content.res.Resources;

import com.raltalor.purple.scriptingengine.android.ScriptEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ScriptEngineProviderFactory implements Factory<ScriptEngine> {
    private final PromoModule module;
    private final Provider<Context> contextProvider;
    private final Provider<Resources> resourcesProvider;

    public ScriptEngineProviderFactory(PromoModule module, Provider<Context> contextProvider, Provider<Resources> resourcesProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.resourcesProvider = resourcesProvider;
    }

    @Override
    public ScriptEngine get() {
        // Each call asks PromoModule again, so whether callers share one engine depends on that
        // module method.
        return provideScriptEngine(module, contextProvider.get(), resourcesProvider.get());
    }

    public static ScriptEngine provideScriptEngine(PromoModule instance, Context context, Resources resources) {
        return Preconditions.checkNotNull(instance.providesScriptingEngine(context, resources), "Cannot return null from a non-@Nullable @Provides method");
    }
}
