/*
 * Implements Dagger's Factory interface for CategoriesManager. It holds one Provider per
 * constructor argument and asks each of them for a value every time get is called.
 */
package com.raltalor.purple.android.kiosk.purple.categories;

import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.errors.ErrorReporter;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.simpleframework.xml.Serializer;

public final class CategoriesManagerFactory implements Factory<CategoriesManager>
{
    private final Provider<FontLoader> appResourcesManagerProvider;
    private final Provider<Serializer> serializerProvider;
    private final Provider<ErrorReporter> errorReporterProvider;

    public CategoriesManagerFactory(final Provider<FontLoader> appResourcesManagerProvider,
        final Provider<Serializer> serializerProvider, final Provider<ErrorReporter> errorReporterProvider)
    {
        super();
        this.appResourcesManagerProvider = appResourcesManagerProvider;
        this.serializerProvider = serializerProvider;
        this.errorReporterProvider = errorReporterProvider;
    }

    @Override
    public CategoriesManager get()
    {
        // Each call builds a new CategoriesManager and queries every provider again, so nothing is
        // cached here.
        return new CategoriesManager(this.appResourcesManagerProvider.get(), this.serializerProvider.get(),
            this.errorReporterProvider.get());
    }

    /**
     * Static counterpart of the constructor; the providers must be given in the order font loader,
     * serializer, error reporter, because they are passed straight through by position.
     */
    public static CategoriesManagerFactory create(
        final Provider<FontLoader> provider, final Provider<Serializer> provider2,
        final Provider<ErrorReporter> provider3)
    {
        return new CategoriesManagerFactory(provider, provider2, provider3);
    }
}
