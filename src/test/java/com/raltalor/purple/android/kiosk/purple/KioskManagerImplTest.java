/*
 * Runs KioskManagerImpl against a real XML kiosk feed served by a local JDK HttpServer, a Retrofit
 * API built by KioskModule, an in-memory Room store and real shared preferences; other
 * collaborators are proxies. The tests cover storing a synced kiosk and looking issues up with a
 * server fallback, loading the stored kiosk at start and resyncing on resume only once the last
 * sync time is stale, and dropping a publication the feed no longer lists. The server counts its
 * requests so a test can tell whether a sync reached the network. await polls while draining the
 * main looper, because the manager delivers its results asynchronously.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.commons.preferences.ResourcePreferenceStore;
import com.raltalor.purple.android.kiosk.db.KioskStore;
import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;
import com.raltalor.purple.android.kiosk.purple.database.SqliteContentRepository;
import com.raltalor.purple.android.kiosk.purple.model.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KioskManagerImplTest {

    /**
     * One publication holding one issue. Tests build other feeds by string replacement; "i1"
     * occurs only in the issueId, so replacing it renames just that issue.
     */
    private static final String FEED = "<kiosk><publication publicationId='pub' version='1'>"
            + "<displayData name='mag' displayName='Magazine' thumbnailURL='http://x/p.png'/>"
            + "<issue issueId='i1' externalIssueId='ext1' alias='first' version='2' contentLength='100' pubDate='2019-05-01T10:00:00+02:00'>"
            + "<displayData name='i' displayName='Issue 1' thumbnailURL='http://x/i.png'/></issue>"
            + "</publication></kiosk>";

    /**
     * JUnit makes a new instance per test, so the count starts at zero in each test.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Volatile because the server thread reads it while the test thread rewrites it.
     */
    private volatile String feed = FEED;
    /**
     * Handed to each manager through a supplier; tests push Resumed events into it to simulate the
     * app coming to the foreground.
     */
    private final PublishSubject<AppLifecycleEvent> lifecycle = PublishSubject.create();
    private HttpServer server;
    private KioskAPI api;
    private KioskDatabase database;
    private KioskStore store;
    private ResourcePreferenceStore preferences;
    private KioskManagerImpl manager;

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            // Every boolean answers true, Completable completes, Observable is empty and Flowable
            // emits one empty list; any other return type gets null.
            return r == boolean.class ? Boolean.TRUE : r == Completable.class ? Completable.complete()
                    : r == Observable.class ? Observable.empty() : r == Flowable.class ? Flowable.just(Collections.emptyList()) : null;
        });
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v2/kiosk", exchange -> {
            requests.incrementAndGet();
            String query = exchange.getRequestURI().getQuery();
            // A query naming entityId=i2 gets a feed whose issue is i2, standing in for a
            // single-issue fetch. Any other request gets the current feed field, which this local
            // variable shadows.
            String feed = query != null && query.contains("entityId=i2") ? FEED.replace("i1", "i2") : this.feed;
            byte[] body = feed.getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the content length, so the client knows where the
            // response ends.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        api = KioskModule.provideKioskApi(KioskModule.provideXmlRetrofit(new OkHttpClient(),
                KioskModule.provideSerializer(KioskModule.provideDatePattern()),
                HttpUrl.get("http://127.0.0.1:" + server.getAddress().getPort() + "/")));
        // Lives only in memory and is closed in tearDown, so no stored kiosk outlasts a test.
        database = Room.inMemoryDatabaseBuilder(app, KioskDatabase.class).build();
        store = new SqliteContentRepository(database);
        preferences = new ResourcePreferenceStore(app.getResources(), PreferenceManager.getDefaultSharedPreferences(app));
        manager = newManager();
    }

    /**
     * Shares api, store, preferences and lifecycle with the first manager, so a fresh manager sees
     * the kiosk and the last-sync time stored by an earlier one. Collaborators the tests never
     * reach are null.
     */
    private KioskManagerImpl newManager() {
        Application app = RuntimeEnvironment.getApplication();
        return new KioskManagerImpl(app, stub(com.raltalor.purple.android.kiosk.KioskContext.class),
                stub(com.raltalor.purple.android.app.menu.AppMenuManager.class),
                stub(com.raltalor.purple.android.kiosk.KioskSettings.class),
                stub(com.raltalor.purple.android.commons.connectivity.ConnectivityService.class), null, api,
                new LegacyIssueMigrator(store, stub(com.raltalor.purple.android.app.store.ItemRepository.class)),
                stub(com.raltalor.purple.android.kiosk.KioskPurchasesManager.class), preferences,
                new KioskConfig(app, stub(com.raltalor.purple.android.app.config.AppConfigProvider.class)), null,
                stub(com.raltalor.purple.android.app.ActionUrlManager.class),
                stub(com.raltalor.purple.android.app.store.ItemRepository.class), null, store, null, () -> lifecycle);
    }

    @After
    public void tearDown() {
        server.stop(0);
        database.close();
    }

    /**
     * Polls until the condition holds or the time runs out, draining the main looper every 10 ms.
     * It never fails on timeout; the assertions that follow do. The last idle runs work posted
     * after the condition became true. await(() -> false, 300) simply waits 300 ms.
     */
    private void await(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void syncStoresTheServerKioskAndFindsIssuesByIdAndTagWithServerFallback() throws Exception {
        // Subscribing with test() starts the sync.
        manager.syncKiosk().test();
        // Waits until a new subscriber to kioskUpdates receives exactly one kiosk.
        await(() -> !manager.isSyncInProgress() && manager.kioskUpdates().test().valueCount() == 1, 5000);

        Issue stored = store.loadKiosk().blockingGet().getPublications().get(0).getIssues().get(0);
        assertEquals("i1", stored.getId());
        assertEquals("Magazine", stored.getPublication().getDisplayName());
        assertEquals("i1", manager.findKioskItemById("i1").blockingGet().getId());
        assertEquals("i1", manager.findKioskItemByTag("ext1").blockingGet().getId());
        // A sync has just finished, so the kiosk is not outdated.
        assertFalse(manager.isKioskOutdated());

        // An issue missing from the kiosk is fetched by id from the server and stored beside the others.
        assertEquals("i2", manager.findKioskItemById("i2").blockingGet().getId());
        // i2 is stored in the same publication as i1, giving two issues.
        assertEquals(2, store.loadKiosk().blockingGet().getPublications().get(0).getIssues().size());
    }

    @Test
    public void storedKioskLoadsAtStartAndResyncsOnResumeOnlyWhenStale() throws Exception {
        manager.syncKiosk().test();
        await(() -> !manager.isSyncInProgress() && requests.get() == 1, 5000);

        // A new manager has not synced. startObserving loads the stored kiosk and listens to
        // lifecycle events.
        manager = newManager();
        manager.startObserving();
        await(() -> manager.kioskUpdates().test().valueCount() == 1, 5000);
        assertEquals("i1", manager.kioskUpdates().blockingFirst().getPublications().get(0).getIssues().get(0).getId());
        lifecycle.onNext(AppLifecycleEvent.Resumed.INSTANCE);
        // A resume soon after a sync must not request again, so the count stays at 1 after 300 ms.
        await(() -> false, 300);
        assertEquals(1, requests.get());

        // Backdates the recorded sync by 31 minutes, making the kiosk outdated.
        preferences.put("PURPLE_KIOSK_LAST_SYNC", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(31));
        assertTrue(manager.isKioskOutdated());
        lifecycle.onNext(AppLifecycleEvent.Resumed.INSTANCE);
        await(() -> requests.get() == 2 && !manager.isSyncInProgress(), 5000);
        assertEquals(2, requests.get());
        assertFalse(manager.isKioskOutdated());
    }

    @Test
    public void aPublicationTheServerNoLongerListsIsDeletedFromTheStoredKiosk() throws Exception {
        // Cuts out the whole issue element, so that the second publication, pub2, can hold copies
        // of it renamed i3 and i4.
        String issue = FEED.substring(FEED.indexOf("<issue"), FEED.indexOf("</publication>"));
        feed = FEED.replace("</kiosk>", "<publication publicationId='pub2' version='1'>"
                + issue.replace("i1", "i3") + issue.replace("i1", "i4") + "</publication></kiosk>");
        manager.syncKiosk().test();
        await(() -> !manager.isSyncInProgress() && requests.get() == 1, 5000);
        assertEquals(2, store.loadKiosk().blockingGet().getPublications().size());

        feed = FEED;
        manager.syncKiosk().test();
        await(() -> !manager.isSyncInProgress() && requests.get() == 2, 5000);
        // The resync with the plain feed lists only pub, so pub2 is deleted and one publication
        // remains.
        assertEquals(1, store.loadKiosk().blockingGet().getPublications().size());
    }
}
