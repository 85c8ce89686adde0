/*
 * ViewModelProvider.Factory backed by a map from class to provider. Lookups use the exact class,
 * so a subclass or an unregistered class gets an IllegalArgumentException.
 */
package com.raltalor.purple.android.app.purple;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import java.util.Map;

import javax.inject.Provider;

/**
 * Creates the app's view models from the providers the graph registers for their classes.
 */
public class PurpleAppViewModelFactory implements ViewModelProvider.Factory {

    private final Map<Class<? extends ViewModel>, Provider<? extends ViewModel>> providers;

    public PurpleAppViewModelFactory(Map<Class<? extends ViewModel>, Provider<? extends ViewModel>> providers) {
        this.providers = providers;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        final Provider<? extends ViewModel> provider = providers.get(modelClass);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown view model " + modelClass.getName());
        }
        // The unchecked cast holds as long as each key maps to a provider of that same class.
        // Whether the returned instance is new or shared depends on the provider.
        return (T) provider.get();
    }
}
