/*
 * Dagger factory that supplies the kiosk date format pattern from ComposerConnectActivityModule.
 * Each get() calls the module again, and checkNotNull throws a NullPointerException with the given
 * message if the module returns null.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideKioskDateFormatPatternFactory implements Factory<String> {
    private final ComposerConnectActivityModule module;

    public ProvideKioskDateFormatPatternFactory(ComposerConnectActivityModule composerConnectActivityModule) {
        this.module = composerConnectActivityModule;
    }

    @Override
    public String get() {
        return Preconditions.checkNotNull(this.module.provideKioskDateFormatPattern(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvideKioskDateFormatPatternFactory create(ComposerConnectActivityModule composerConnectActivityModule) {
        return new ProvideKioskDateFormatPatternFactory(composerConnectActivityModule);
    }
}
