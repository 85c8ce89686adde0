/*
 * Holds providers for the five dependencies of CategoryChooserFragment and offers static methods
 * that write each dependency into the fragment's package-private field of the same name. The
 * fragment reads these fields from onViewCreated onward, starting with connectivityMonitor, so all
 * five must be set before its view is created.
 */
package com.raltalor.purple.android.kiosk.purple.categories;

import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

import javax.inject.Provider;

import org.simpleframework.xml.Serializer;

public final class CategoryChooserInjector
{
    private final Provider<Serializer> serializerProvider;
    private final Provider<AndroidStatusSource> preferencesProvider;
    private final Provider<CategoriesManager> categoriesManagerProvider;
    private final Provider<KioskManagerImpl> navigatorProvider;
    private final Provider<ConnectivityService> connectivityMonitorProvider;

    public CategoryChooserInjector(final Provider<Serializer> serializerProvider,
        final Provider<AndroidStatusSource> preferencesProvider,
        final Provider<CategoriesManager> categoriesManagerProvider, final Provider<KioskManagerImpl> navigatorProvider,
        final Provider<ConnectivityService> connectivityMonitorProvider)
    {
        super();
        this.serializerProvider = serializerProvider;
        this.preferencesProvider = preferencesProvider;
        this.categoriesManagerProvider = categoriesManagerProvider;
        this.navigatorProvider = navigatorProvider;
        this.connectivityMonitorProvider = connectivityMonitorProvider;
    }

    /**
     * Each inject method only assigns the value, so calling it again replaces the earlier value,
     * and a null value is stored as it is.
     */
    public static void injectSerializer(final CategoryChooserFragment categoryChooserFragment, final Serializer serializer) {
        categoryChooserFragment.serializer = serializer;
    }

    public static void injectPreferences(final CategoryChooserFragment categoryChooserFragment, final AndroidStatusSource preferences) {
        categoryChooserFragment.preferences = preferences;
    }

    /**
     * The fragment calls getCategories on this manager when its activity is created, to fill the
     * spinner.
     */
    public static void injectCategoriesManager(final CategoryChooserFragment categoryChooserFragment, final CategoriesManager categoriesManager) {
        categoryChooserFragment.categoriesManager = categoriesManager;
    }

    /**
     * The fragment calls selectCategory on this KioskManagerImpl only when the user picks a
     * category that differs from the stored one.
     */
    public static void injectNavigator(final CategoryChooserFragment categoryChooserFragment, final KioskManagerImpl navigator) {
        categoryChooserFragment.navigator = navigator;
    }

    /**
     * The fragment uses this from onViewCreated for the button's starting state, and again in
     * onResume and onPause to attach and detach its listener.
     */
    public static void injectConnectivityMonitor(final CategoryChooserFragment categoryChooserFragment, final ConnectivityService connectivityMonitor) {
        categoryChooserFragment.connectivityMonitor = connectivityMonitor;
    }
}
