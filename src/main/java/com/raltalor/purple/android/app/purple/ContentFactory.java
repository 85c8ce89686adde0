/*
 * Produces the ContentManager from the Application in one of two ways. The provider-backed get()
 * path resolves the Application itself. The static provideContent(Application) overload needs no
 * factory instance.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.content.ContentManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContentFactory implements Factory<ContentManager> {
    private final javax.inject.Provider<Application> application;

    public ContentFactory(final javax.inject.Provider<Application> application) {
        this.application = application;
    }

    @Override
    public ContentManager get() {
        return provideContent();
    }

    public ContentManager provideContent() {
        // Resolves the Application provider on each call before delegating to the module.
        return Preconditions.checkNotNull(PurpleModule.provideContentManager(application.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ContentFactory create(final javax.inject.Provider<Application> application) {
        return new ContentFactory(application);
    }

    public static ContentManager provideContent(final Application application) {
        // Applies the same null check as the instance path, to an Application the caller already
        // holds. A null result throws NullPointerException.
        return Preconditions.checkNotNull(PurpleModule.provideContentManager(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}
