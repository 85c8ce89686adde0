/*
 * Builds the purchase manager with its billing service, subscription checker and entitlement
 * manager over one Retrofit instance pointing at a local HttpServer. The server has a handler only
 * for the subscription status call and picks its reply by the receipt in the form body. setUp
 * gives the manager a kiosk with one paid issue and waits for its first refresh. Each test then
 * starts a purchase or activates a code, and checks access to that issue and the listener
 * callbacks gathered in events.
 */
package com.raltalor.purple.android.kiosk.purple.injection;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.github.jberkel.pay.me.IabHelper;
import com.github.jberkel.pay.me.model.ItemType;
import com.raltalor.purple.android.app.config.AppConfig;
import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.commons.connectivity.AndroidConnectivityService;
import com.raltalor.purple.android.commons.preferences.ResourcePreferenceStore;
import com.raltalor.purple.android.commons.settings.CommonsStoreImpl;
import com.raltalor.purple.android.kiosk.EmptyKioskListener;
import com.raltalor.purple.android.kiosk.KioskCode;
import com.raltalor.purple.android.kiosk.KioskPurchasesManagerListenerAdapter;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy.BillingListener.FailureReason;
import com.raltalor.purple.android.kiosk.purple.billing.google.GoogleBillingService;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementAPI;
import com.raltalor.purple.android.kiosk.purple.entitlement.RetrofitEntitlementManager;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.raltalor.purple.android.kiosk.purple.service.SubscriptionAPI;
import com.raltalor.purple.android.kiosk.subscriptions.SubscriptionCodeResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import io.reactivex.observers.BaseTestConsumer;
import io.reactivex.observers.TestObserver;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchase and subscription-code rules with the unpaid billing stand-in and an in-test backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchaseManagerTest {

    private HttpServer server;
    private PurchaseManager manager;
    private Issue issue;
    private Kiosk kiosk;
    /**
     * Stores listener callbacks as text in the order they fired, so tests can assert the exact
     * sequence.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v3/subscription/checkSubscriptionStatus", exchange -> {
            Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            // The whole body is URL-decoded before matching, so receipt=GOOD1 is found as plain
            // text.
            String form = URLDecoder.decode(scanner.hasNext() ? scanner.next() : "", "UTF-8");
            int code = 200;
            // The default reply unlocks no issues; GOOD1 unlocks ext1, NOPE comes back named in
            // invalidReceiptPart, and BROKEN gets status 500 with the default body.
            String body = "{\"availableIssues\":[],\"endDate\":0}";
            if (form.contains("receipt=GOOD1")) {
                body = "{\"availableIssues\":[\"ext1\"],\"endDate\":0}";
            } else if (form.contains("receipt=NOPE")) {
                body = "{\"availableIssues\":[],\"endDate\":0,\"invalidReceiptPart\":\"NOPE\"}";
            } else if (form.contains("receipt=BROKEN")) {
                code = 500;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        Application app = RuntimeEnvironment.getApplication();
        ResourcePreferenceStore preferences = new ResourcePreferenceStore(app.getResources(), PreferenceManager.getDefaultSharedPreferences(app));
        KioskConfig config = new KioskConfig(app, new AppConfigProvider() {
            @Override public AppConfig getConfig() { return null; }
            @Override public boolean isReady() { return true; }
            @Override public String getBaseUrl() { return baseUrl; }
        });
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        GoogleBillingService billing = new GoogleBillingService();
        SubscriptionChecker checker = new SubscriptionChecker(billing, new CommonsStoreImpl(app, preferences),
                new AndroidConnectivityService(app, (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)),
                retrofit.create(SubscriptionAPI.class));
        // The entitlement manager gets a menu host that ignores menu items and filters no entries;
        // no login is made in these tests.
        RetrofitEntitlementManager entitlement = new RetrofitEntitlementManager(config, preferences, retrofit,
                retrofit.create(EntitlementAPI.class), new EmptyKioskListener(), new com.raltalor.purple.android.app.MenuContentHost() {
                    @Override public void setMenuItems(List<String> items) { }
                    @Override public boolean filterAppMenuEntry(com.raltalor.purple.android.app.menu.AppMenuEntry entry) { return false; }
                }, null);
        manager = new PurchaseManager(app, config, billing, checker, preferences, entitlement,
                new de.psdev.asyncotto.EventBus("test"), new EmptyKioskListener());
        // Only these three callbacks are recorded into events.
        manager.addPurchaseListener(new KioskPurchasesManagerListenerAdapter() {
            @Override public void onPurchaseFailed(String productId, FailureReason reason) { events.add("failed " + productId + " " + reason); }
            @Override public void onInvalidSubscriptionCodes() { events.add("invalid"); }
            @Override public void onSubscriptionCodeError() { events.add("error"); }
        });

        // The issue is paid, its external id matches the id the GOOD1 reply unlocks, and its
        // product id is the one bought in the purchase test.
        issue = new Issue();
        issue.setId("i1");
        issue.setExternalId("ext1");
        issue.setPaid(true);
        issue.setProductId("com.example.issue1");
        Publication publication = new Publication();
        publication.setId("p1");
        publication.setIssues(Collections.singletonList(issue));
        kiosk = new Kiosk();
        kiosk.setPublications(Collections.singletonList(publication));
        // The first refresh is awaited so that every test starts from a settled purchase state.
        await(manager.refresh(kiosk).test());
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Purchases are recorded through static IabHelper calls, so they are cleared here to keep
        // one test's purchase out of the next.
        IabHelper.clearPurchases();
    }

    /** Runs the main looper until the consumer is done, since the code hops to the main thread. */
    private static void await(BaseTestConsumer<?, ?> consumer) throws InterruptedException {
        // Runs up to 500 rounds of a main-looper idle plus 10 ms of sleep, ending at the first
        // value, completion or error; the last idle runs main-thread work posted after that point.
        for (int i = 0; i < 500 && consumer.valueCount() == 0 && consumer.completions() == 0 && consumer.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidStoreKeepsPaidIssueLockedUntilAPurchaseIsRecorded() throws Exception {
        // A paid issue stays locked while no purchase exists.
        assertFalse(manager.hasAccess(issue));

        // With no purchase recorded, the purchase attempt ends after one idle with a CANCELLED
        // failure for that product.
        manager.startInAppPurchase(Robolectric.buildActivity(Activity.class).get(), "com.example.issue1");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("failed com.example.issue1 CANCELLED"), events);
        assertFalse(manager.hasAccess(issue));

        // Once a purchase is recorded, a refresh must pick it up and unlock the issue.
        IabHelper.recordPurchase(ItemType.INAPP, "com.example.issue1", "order-1");
        await(manager.refresh(kiosk).test());
        assertTrue(manager.hasAccess(issue));
    }

    @Test
    public void validCodeUnlocksItsIssuesAndIsStored() throws Exception {
        // The code is given in lower case; afterwards it is stored as GOOD1 and the issue is open.
        TestObserver<SubscriptionCodeResult> result = manager.activateCodesRemote(Collections.singleton(new KioskCode("good1"))).test();
        await(result);

        assertTrue(result.values().get(0).isSuccess());
        assertTrue(manager.getSubscriptionCodes().contains(new KioskCode("GOOD1")));
        assertTrue(manager.hasAccess(issue));
    }

    @Test
    public void invalidCodeIsRefused() throws Exception {
        // NOPE is echoed back as the invalid receipt part, so the result is not a success, only
        // the invalid callback fires, no code is stored and the issue stays locked.
        TestObserver<SubscriptionCodeResult> result = manager.activateCodesRemote(Collections.singleton(new KioskCode("nope"))).test();
        await(result);

        assertFalse(result.values().get(0).isSuccess());
        assertEquals(Collections.singletonList("invalid"), events);
        assertTrue(manager.getSubscriptionCodes().isEmpty());
        assertFalse(manager.hasAccess(issue));
    }

    @Test
    public void serverErrorIsReported() throws Exception {
        // A 500 reply ends the stream in an error and fires only the error callback.
        TestObserver<SubscriptionCodeResult> result = manager.activateCodesRemote(Collections.singleton(new KioskCode("broken"))).test();
        await(result);

        assertEquals(1, result.errorCount());
        assertEquals(Collections.singletonList("error"), events);
    }
}
