/*
 * Base fragment for a kiosk screen that builds its dependency component when it is attached. The
 * component is built only when the context is a KioskActivity whose kiosk context supplies a
 * context component. It is then passed to the subclass through setComponent. After the activity is
 * created, loadState runs once for each fragment instance, and the fragment registers for
 * connectivity callbacks on every such call. It unregisters in onDestroy. The protected service
 * fields are not assigned here; connectivityListener must be set before onActivityCreated, or
 * registration throws NullPointerException.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.kiosk.BaseKioskFragment;
import com.raltalor.purple.android.kiosk.KioskActivity;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for fragments showing a purple kiosk.
 */
public abstract class BasePurpleKioskFragment extends BaseKioskFragment
    implements ConnectivityListener, HasPurpleKioskActivityComponent {

    protected KioskManagerImpl kioskController;

    protected KioskSettings kioskSettings;

    protected SettingsStore appPreferences;

    protected ConnectivityService connectivityListener;

    protected AndroidStatusSource taskRunner;

    protected ByteStore navigator;

    protected AppMenuManager menuHelper;

    protected ActionUrlManager actionUrlManager;

    protected KioskPurchasesManager kioskManager;

    protected KioskConfig kioskSyncHelper;

    protected EntitlementManager entitlementManager;

    protected MetadataManager downloadManager;

    protected PurpleKioskContextActivityComponent component;

    /**
     * Guards loadState so that it runs only on the first onActivityCreated of this instance.
     */
    private final AtomicBoolean initialized = new AtomicBoolean();


    @Override
    protected void attachContext(Context context) {
        // If either check fails, component stays null, setComponent is not called, and
        // getPurpleKioskContextActivityComponent returns null.
        if (context instanceof KioskActivity) {
            KioskContext kioskContext = ((KioskActivity) context).getKioskContext();
            if (kioskContext instanceof HasPurpleKioskContextComponent) {
                FragmentActivity activity = getActivity();
                // The module is given the activity and this fragment's child fragment manager, so
                // the objects it provides are tied to this fragment.
                PurpleKioskModule module = new PurpleKioskModule(activity, getChildFragmentManager());
                this.component
                    = ((HasPurpleKioskContextComponent) kioskContext).getPurpleKioskContextComponent()
                    .activityComponentBuilder()
                    .activity(activity)
                    .purpleKioskModule(module)
                    .build();
                setComponent(component);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.initialized.compareAndSet(false, true)) {
            loadState(savedInstanceState);
        }
        // Registration sits outside the flag, so it happens on every onActivityCreated; onDestroy
        // removes it.
        this.connectivityListener.addListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops connectivity callbacks from reaching the fragment after it is
        // destroyed.
        this.connectivityListener.removeListener(this);
        super.onDestroy();
    }

    /**
     * Does nothing by default; subclasses override it to react when the connection drops.
     */
    @Override
    public void onDisconnected() {

    }

    @Override
    public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
        return this.component;
    }

    /**
     * Hook that runs once through the initialized flag; state is null when there is no saved
     * state, and the default does nothing.
     */
    public void loadState(Bundle state) {
    }

    /**
     * Called from attachContext only when a component was built.
     */
    protected abstract void setComponent(PurpleKioskContextActivityComponent component);

    @Override
    public void onConnectivityChanged(NetworkType networkType) {
    }
}
