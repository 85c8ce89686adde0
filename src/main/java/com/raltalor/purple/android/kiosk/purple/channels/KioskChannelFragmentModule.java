/*
 * Supplies the channel article adapter for one KioskChannelFragment. It reads the fragment's
 * arguments at provision time to decide whether the adapter serves the first channel.
 */
package com.raltalor.purple.android.kiosk.purple.channels;

import android.os.Bundle;

import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import de.psdev.asyncotto.EventBus;

public final class KioskChannelFragmentModule {

    private final KioskChannelFragment kioskChannelFragment;

    public KioskChannelFragmentModule(final KioskChannelFragment kioskChannelFragment) {
        this.kioskChannelFragment = kioskChannelFragment;
    }

    public final ChannelArticleAdapter providesChannelArticlesAdapter(
            final HttpConfig purpleManagerRequestUrlBuilder,
            final EventBus eventBus,
            final FontLoader appResourcesManager,
            final KioskPurchasesManager kioskPurchasesManager,
            final PlaceholderDrawableLoader channelPlaceholderDrawableManager) {
        final Bundle arguments = kioskChannelFragment.getArguments();
        // The fragment's arguments bundle must be set before injection runs; otherwise provision
        // fails with IllegalStateException.
        if (arguments == null) {
            throw new IllegalStateException("Required value was null.");
        }
        // A bundle without this key yields false, so the adapter is then built as a non-first
        // channel.
        final boolean isFirstChannel = arguments.getBoolean("ARGS_IS_FIRST_CHANNEL");
        return new ChannelArticleAdapter(purpleManagerRequestUrlBuilder, kioskPurchasesManager, eventBus, appResourcesManager, channelPlaceholderDrawableManager, isFirstChannel);
    }
}
