/*
 * Declares injection for the composer connect activity and two of its fragments, plus a builder
 * that takes the screen's module.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivity;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivityModule;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectFragment;
import com.raltalor.purple.android.app.purple.connect.composer.NoConnectivityFragment;

/**
 * Sub-component of PurpleActivityComponent for the composer connect screen and its fragments.
 */
public interface ComposerConnectActivityComponent {

    void inject(ComposerConnectActivity activity);

    void inject(ComposerConnectFragment fragment);

    void inject(NoConnectivityFragment fragment);

    /**
     * Set the module, then build; each inject method fills the fields of the given activity or
     * fragment.
     */
    interface Builder {
        Builder module(ComposerConnectActivityModule module);

        ComposerConnectActivityComponent build();
    }
}
