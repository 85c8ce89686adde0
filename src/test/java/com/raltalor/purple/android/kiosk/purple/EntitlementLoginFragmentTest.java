package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.mvp.Presenter;
import com.raltalor.purple.android.commons.mvp.PresenterRegistry;
import com.raltalor.purple.android.commons.preferences.ResourcePreferenceStore;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.commons.view.webview.PurpleWebView;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementLoginFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.HtmlEntitlementLoginFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.ErrorDialogFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.RetrofitEntitlementManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import stubs.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The native login form shows the backend's error in a dialog. The HTML login page closes on request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntitlementLoginFragmentTest {

    /**
     * Static because Robolectric instantiates Host itself. Each setUp replaces it, and
     * Host.onCreate builds its component from whichever context is current at that moment.
     */
    static PurpleKioskContext kioskContext;

    /**
     * Supplies what the login fragments look up from their host: an activity component built from
     * the kiosk context, and a presenter registry backed by a map.
     */
    public static class Host extends AppCompatActivity implements PresenterRegistry, HasPurpleKioskActivityComponent {
        private final Map<Long, Presenter> presenters = new HashMap<>();
        private PurpleKioskContextActivityComponent component;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // AppCompat views need an AppCompat theme set before super.onCreate. The component is
            // built before super.onCreate too, so it already exists when fragments attach.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            component = kioskContext.getPurpleKioskContextComponent().activityComponentBuilder().activity(this).build();
            super.onCreate(savedInstanceState);
        }

        @Override
        public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
            return component;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends Presenter> T getPresenter(long id) {
            // The cast is unchecked, so a presenter stored under an id with another type fails
            // where the caller uses it, not here.
            return (T) presenters.get(id);
        }

        @Override
        public void putPresenter(long id, Presenter presenter) {
            presenters.put(id, presenter);
        }

        @Override
        public long generateId() {
            // Ids start at 1 and grow only when putPresenter stores one. With two presenters
            // stored it returns 3, and calling it twice without storing returns 3 both times.
            return presenters.size() + 1;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, Object answer) {
        // Every method of the proxy returns the same answer, whatever the arguments. The answer
        // must fit the return type of each method that gets called, for example true for a boolean
        // method. A null answer throws NullPointerException when a method with a primitive return
        // type is called.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> answer);
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A fresh context per test keeps the providers and fields one test sets from reaching the
        // next.
        kioskContext = new PurpleKioskContext(app);
        // Every method of this connectivity stub returns true.
        kioskContext.setConnectivityServiceProvider(() -> stub(com.raltalor.purple.android.commons.connectivity.ConnectivityService.class, true));
        kioskContext.setAppMenuManagerProvider(() -> stub(com.raltalor.purple.android.app.menu.AppMenuManager.class, null));
        kioskContext.setKioskListenerProvider(() -> stub(com.raltalor.purple.android.kiosk.KioskListener.class, null));
        // The config provider stub returns null from every method.
        kioskContext.kioskConfiguration = new KioskConfig(app, stub(com.raltalor.purple.android.app.config.AppConfigProvider.class, null));
    }

    @Test
    public void wrongPasswordShowsTheErrorDialog() throws Exception {
        BackendStub backend = BackendStub.start(0, BackendStub.DEFAULT_DATA);
        try {
            // Every method of this purchases stub returns false.
            kioskContext.stateHolder = stub(com.raltalor.purple.android.kiosk.KioskPurchasesManager.class, false);
            Retrofit retrofit = KioskModule.provideGsonRetrofit(new OkHttpClient(), HttpUrl.get("http://127.0.0.1:" + backend.port() + "/"));
            // The preference store wraps the app's default shared preferences. The menu content
            // host stub returns false from every method.
            kioskContext.entitlementManager = new RetrofitEntitlementManager(kioskContext.kioskConfiguration, new ResourcePreferenceStore(app.getResources(), PreferenceManager.getDefaultSharedPreferences(app)),
                            retrofit, KioskModule.provideEntitlementApi(retrofit), kioskContext.getKioskListener(),
                            stub(com.raltalor.purple.android.app.MenuContentHost.class, false), null);

            // setup() takes Host through create, start and resume, so its component exists before
            // the fragment is added.
            Host host = Robolectric.buildActivity(Host.class).setup().get();
            EntitlementLoginFragment fragment = EntitlementLoginFragment.newInstance(LoginMode.MANUAL_LOGIN);
            // commitNow runs the transaction at once, so the form's fields exist when they are
            // filled below.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            ((EditText) host.findViewById(R.id.edit_username)).setText("anna");
            ((EditText) host.findViewById(R.id.edit_password)).setText("wrong");
            host.findViewById(R.id.btn_entitlement_login_logout).performClick();

            // Polls up to 500 times, about 5 s: sleep 10 ms, drain the main looper, then look for
            // the error dialog among the fragment's child fragments. If the dialog never appears,
            // dialog stays null and the assertion below fails with a NullPointerException.
            DialogFragment dialog = null;
            for (int i = 0; i < 500 && dialog == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(ErrorDialogFragment.TAG);
            }
            assertEquals("The password is wrong.", ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void htmlLoginPageCloseLeavesManualLogin() {
        // This test also stubs action URLs, metadata and fonts, and sets a KioskManagerImpl as the
        // kiosk registry. The first test leaves all of these unset.
        kioskContext.setActionUrlManagerProvider(() -> stub(com.raltalor.purple.android.app.ActionUrlManager.class, false));
        kioskContext.setMetadataManagerProvider(() -> stub(com.raltalor.purple.android.app.metadata.MetadataManager.class, null));
        kioskContext.setFontLoaderProvider(() -> stub(com.raltalor.purple.android.app.FontLoader.class, null));
        // Most constructor arguments are null. Only the context, menu manager, settings stub,
        // preference store and action URL manager are given.
        kioskContext.kioskRegistry = new KioskManagerImpl(app, kioskContext, kioskContext.getMenuManager(), stub(com.raltalor.purple.android.kiosk.KioskSettings.class, null), null, null, null, null, null,
                new ResourcePreferenceStore(app.getResources(), PreferenceManager.getDefaultSharedPreferences(app)), null, null,
                kioskContext.getActionUrlManager(), null, null, null, null, null);

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The fragment is added under the tag "login" and on the back stack, so closing it can pop
        // it. commit is asynchronous, so the looper is idled before the web view is looked up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, HtmlEntitlementLoginFragment.newInstance(LoginMode.MANUAL_LOGIN), "login")
                .addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        ((PurpleWebView) host.findViewById(R.id.webview)).onClose();
        shadowOf(Looper.getMainLooper()).idle();

        // Once the close has been handled, no fragment with the tag "login" remains.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("login"));
    }
}
