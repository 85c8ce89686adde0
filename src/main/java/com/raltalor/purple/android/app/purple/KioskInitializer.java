/*
 * Runs kiosk startup as one initialization step. prepare runs first, then initialize, whose
 * listener later reports success or failure to the callback. Completion therefore depends on the
 * kiosk calling back, not on this method returning.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.error.ServiceException;
import com.raltalor.purple.android.app.purple.initialization.Initializer;
import com.raltalor.purple.android.kiosk.KioskContext;

public class KioskInitializer extends Initializer {

    private final KioskContext kiosk;

    public KioskInitializer(KioskContext kiosk) {
        this.kiosk = kiosk;
    }

    @Override
    protected void initialize(Initializer.Callback callback) {
        try {
            kiosk.prepare();
            kiosk.initialize(new KioskContext.InitializationListener() {
                @Override
                public void onInitialized() {
                    callback.onComplete();
                }

                @Override
                public void onInitializationFailed(Exception error) {
                    callback.onError(error);
                }
            });
        } catch (ServiceException e) {
            // Covers a ServiceException thrown synchronously by prepare or initialize. Other
            // exception types propagate to the caller.
            callback.onError(e);
        }
    }
}
