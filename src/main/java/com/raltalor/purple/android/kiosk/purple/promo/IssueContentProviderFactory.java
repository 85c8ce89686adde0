/*
 * Turns the injected KioskSettings into a StorytellingContent through PromoModule. get resolves
 * the settings provider at every call and passes the value to the static provideContent.
 * provideContent delegates to provideContentProvider and rejects a null result.
 */
package com.raltalor.purple.android.kiosk.purple.promo;

import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that builds the StorytellingContent through PromoModule, passing it the
 * KioskSettings.
 */
public final class IssueContentProviderFactory implements Factory<StorytellingContent> {
    private final PromoModule module;
    /**
     * Despite its name, this supplies the KioskSettings object that provideContentProvider
     * receives.
     */
    private final Provider<KioskSettings> issueContentManagerProvider;

    public IssueContentProviderFactory(PromoModule module, Provider<KioskSettings> issueContentManagerProvider) {
        this.module = module;
        this.issueContentManagerProvider = issueContentManagerProvider;
    }

    @Override
    public StorytellingContent get() {
        return provideContent(module, issueContentManagerProvider.get());
    }

    public static StorytellingContent provideContent(PromoModule instance, KioskSettings issueContentManager) {
        // checkNotNull throws NullPointerException with this message when the module returns null.
        return Preconditions.checkNotNull(instance.provideContentProvider(issueContentManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
