/*
 * Robolectric test of the category chooser dialog in isolation, with no backend reachable. `stub`
 * builds interface proxies whose answer depends only on a method's return type, and the static
 * `online` flag decides every boolean answer. `setUp` builds an in-memory Room database, a
 * preference store and a `KioskManagerImpl` from stubs and nulls. `Host` injects these into the
 * fragment through a proxy component. The test shows the dialog while offline and expects the
 * select button disabled and no category tags saved.
 */
package com.raltalor.purple.android.kiosk.purple.categories;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.preferences.ResourcePreferenceStore;
import com.raltalor.purple.android.kiosk.purple.HasPurpleKioskActivityComponent;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.KioskModule;
import com.raltalor.purple.android.kiosk.purple.LegacyIssueMigrator;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;
import com.raltalor.purple.android.kiosk.purple.database.SqliteContentRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategoryChooserFragmentTest {

    /**
     * Static because `Host` is a static nested class created by Robolectric and reads them from
     * there. `setUp` reassigns them before each test, and `online` is reset to true there.
     */
    private static boolean online;
    private static ResourcePreferenceStore preferences;
    private static KioskManagerImpl manager;
    private KioskDatabase database;

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type) {
        // Answers by return type: `boolean` gives the current `online`, `Completable` completes,
        // `Observable` is empty, `Flowable` emits one empty list, and `File` is the categories.xml
        // path relative to the working directory. Any other type gets null. For example, a boolean
        // connectivity query returns false once `online` is false.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            return r == boolean.class ? online : r == Completable.class ? Completable.complete() : r == Observable.class ? Observable.empty()
                    : r == Flowable.class ? Flowable.just(Collections.emptyList()) : r == File.class ? new File("stubs/backend/data/resources/default/categories.xml") : null;
        });
    }

    /** Hosts the dialog with the injection of the kiosk screens. */
    public static class Host extends FragmentActivity implements HasPurpleKioskActivityComponent {
        @Override
        public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
            // Every call on this component is treated as an injection of a
            // `CategoryChooserFragment` passed as its first argument. The fields are filled one by
            // one through the `CategoryChooserInjector` setters, and the call returns null.
            return (PurpleKioskContextActivityComponent) Proxy.newProxyInstance(getClassLoader(), new Class[]{PurpleKioskContextActivityComponent.class}, (proxy, method, args) -> {
                CategoryChooserFragment fragment = (CategoryChooserFragment) args[0];
                CategoryChooserInjector.injectPreferences(fragment, preferences);
                // The `CategoriesManager` gets a font loader stub, the kiosk module's default
                // serializer and a fresh `ErrorReporter`.
                CategoryChooserInjector.injectCategoriesManager(fragment, new CategoriesManager(stub(com.raltalor.purple.android.app.FontLoader.class),
                        KioskModule.provideDefaultSerializer(), new ErrorReporter()));
                // The kiosk manager built in `setUp` serves as the fragment's navigator.
                CategoryChooserInjector.injectNavigator(fragment, manager);
                CategoryChooserInjector.injectConnectivityMonitor(fragment, stub(ConnectivityService.class));
                return null;
            });
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        online = true;
        // A fresh in-memory database per test, closed in `tearDown`.
        database = Room.inMemoryDatabaseBuilder(app, KioskDatabase.class).build();
        SqliteContentRepository store = new SqliteContentRepository(database);
        preferences = new ResourcePreferenceStore(app.getResources(), PreferenceManager.getDefaultSharedPreferences(app));
        manager = new KioskManagerImpl(app, stub(com.raltalor.purple.android.kiosk.KioskContext.class),
                stub(com.raltalor.purple.android.app.menu.AppMenuManager.class), stub(com.raltalor.purple.android.kiosk.KioskSettings.class),
                stub(ConnectivityService.class), null, KioskModule.provideKioskApi(KioskModule.provideXmlRetrofit(new OkHttpClient(),
                KioskModule.provideSerializer(KioskModule.provideDatePattern()), HttpUrl.get("http://127.0.0.1:9/"))),
                new LegacyIssueMigrator(store, stub(com.raltalor.purple.android.app.store.ItemRepository.class)),
                stub(com.raltalor.purple.android.kiosk.KioskPurchasesManager.class), preferences,
                new KioskConfig(app, stub(com.raltalor.purple.android.app.config.AppConfigProvider.class)), null,
                stub(com.raltalor.purple.android.app.ActionUrlManager.class), stub(com.raltalor.purple.android.app.store.ItemRepository.class),
                null, store, null, () -> Observable.never());
    }

    @After
    public void tearDown() {
        database.close();
    }

    private CategoryChooserFragment show() throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        CategoryChooserFragment fragment = CategoryChooserFragment.newInstance();
        fragment.show(activity.getSupportFragmentManager(), CategoryChooserFragment.TAG);
        // Polls up to 300 times, each with a 10 ms real sleep and a main-looper idle, until
        // `selectedCategories` is set. It returns the fragment even if that never happens.
        for (int i = 0; i < 300 && fragment.selectedCategories == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fragment;
    }

    @Test
    public void offlineTheChoiceCannotBeMade() throws Exception {
        // Set before `show`, so the connectivity stub injected into the fragment already answers
        // false.
        online = false;
        CategoryChooserFragment fragment = show();
        assertFalse(fragment.getView().findViewById(AppResources.id.btn_select_category).isEnabled());
        // Nothing may be stored under `pref_kiosk_selected_category_tags`; null is the default
        // returned when the key is absent.
        assertNull(preferences.getString(AppResources.string.pref_kiosk_selected_category_tags, null));
    }
}
