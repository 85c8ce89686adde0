/*
 * Runs the real entitlement manager and its auth interceptor against a local HttpServer on a free
 * port. The handler records each request's Authorization header by path and answers by path: the
 * login accepts only one username and password pair, verifyLogin always rejects, and any other
 * path gets a plain ok. setUp wires the OkHttp client, Retrofit and the manager together, and each
 * test then checks session state, login state and the menu items the manager hands to its menu
 * host.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.app.Application;
import android.preference.PreferenceManager;

import com.raltalor.purple.android.app.MenuContentHost;
import com.raltalor.purple.android.app.config.AppConfig;
import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.commons.preferences.ResourcePreferenceStore;
import com.raltalor.purple.android.kiosk.EmptyKioskListener;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Entitlement login rules against an in-test backend on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetrofitEntitlementManagerTest {

    private HttpServer server;
    /**
     * Holds the last Authorization value seen for each request path, or null when a request had
     * none.
     */
    private final Map<String, String> authorizationByPath = new HashMap<>();
    /**
     * Holds whatever the manager last passed to setMenuItems, and stays null until it makes that
     * call.
     */
    private List<String> menuItems;
    private RetrofitEntitlementManager manager;
    private OkHttpClient client;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl is built afterwards from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            authorizationByPath.put(path, exchange.getRequestHeaders().getFirst("Authorization"));
            // The \A delimiter makes the whole body one token, and an empty body has no token, so
            // it is parsed as an empty string.
            Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            Map<String, String> form = parse(scanner.hasNext() ? scanner.next() : "");
            // Query parameters are merged over the form fields, so credentials match whether they
            // are sent in the body or in the URL.
            form.putAll(parse(exchange.getRequestURI().getRawQuery()));
            int code = 200;
            String body = "\"ok\"";
            if (path.endsWith("v3/entitlement/login")) {
                if ("anna".equals(form.get("username")) && "secret".equals(form.get("password"))) {
                    body = "{\"accessToken\":\"tok1\",\"roles\":[\"premium\"]}";
                } else {
                    code = 401;
                    // A rejected login answers 401 with error code 5 and an empty message.
                    body = "{\"errorCode\":5,\"errorMessage\":\"\"}";
                }
            } else if (path.endsWith("v3/entitlement/verifyLogin")) {
                // verifyLogin always fails with 403 and error code 4, so any stored token is
                // treated as expired.
                code = 403;
                body = "{\"errorCode\":4,\"errorMessage\":\"expired\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        Application app = RuntimeEnvironment.getApplication();
        ResourcePreferenceStore preferences = new ResourcePreferenceStore(app.getResources(), PreferenceManager.getDefaultSharedPreferences(app));
        KioskConfig config = new KioskConfig(app, new AppConfigProvider() {
            @Override public AppConfig getConfig() { return null; }
            @Override public boolean isReady() { return true; }
            @Override public String getBaseUrl() { return baseUrl; }
        });
        // The interceptor needs the manager, and the manager needs the Retrofit built on this
        // client, so the interceptor reads the manager through a one-slot array that is filled
        // once the manager exists.
        EntitlementManager[] holder = new EntitlementManager[1];
        client = new OkHttpClient.Builder().addInterceptor(new AuthTokenInterceptor(() -> holder[0])).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        MenuContentHost menu = new MenuContentHost() {
            @Override public void setMenuItems(List<String> items) { menuItems = items; }
            @Override public boolean filterAppMenuEntry(com.raltalor.purple.android.app.menu.AppMenuEntry entry) { return false; }
        };
        manager = new RetrofitEntitlementManager(config, preferences, retrofit, retrofit.create(EntitlementAPI.class),
                new EmptyKioskListener(), menu, null);
        holder[0] = manager;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Splits an a=b&c=d string into a map, URL-decoding keys and values; a pair without = maps to
     * an empty string, a null or empty input gives an empty map, and a repeated key keeps its last
     * value.
     */
    private static Map<String, String> parse(String query) throws java.io.UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return map;
    }

    @Test
    public void goodLoginStoresSessionAndAuthorizesLaterCalls() throws Exception {
        // blockingFirst waits for the login to emit, so the session is in place before the
        // assertions run.
        manager.loginWithCredentials("anna", "secret").blockingFirst();

        assertTrue(manager.isLoggedIn());
        assertEquals("tok1", manager.getAccessToken());
        assertEquals("anna", manager.getLoginName());
        // The role from the login response becomes the first menu item.
        assertEquals("premium", menuItems.get(0));
        assertEquals(EntitlementManager.LoginState.LOGGED_IN, manager.getLoginState().blockingFirst().getLoginState());

        // A plain call through the same client must carry the new token in the Token scheme, which
        // the interceptor adds.
        client.newCall(new Request.Builder().url(baseUrl + "kiosk").build()).execute().close();
        assertEquals("Token tok1", authorizationByPath.get("/kiosk"));
    }

    @Test
    public void wrongPasswordGivesItsErrorAndNoSession() {
        // ignoreElements drops any value, and blockingGet returns the terminal error, or null if
        // the login completed.
        Throwable error = manager.loginWithCredentials("anna", "wrong").ignoreElements().blockingGet();

        assertTrue(String.valueOf(error), error instanceof EntitlementException);
        // The expected wording does not come from the response, whose errorMessage is empty.
        assertEquals("The password is wrong.", ((EntitlementException) error).describe(RuntimeEnvironment.getApplication()));
        assertFalse(manager.isLoggedIn());
        assertEquals(EntitlementManager.LoginState.LOGGED_OUT, manager.getLoginState().blockingFirst().getLoginState());
    }

    @Test
    public void logoutClearsSession() {
        manager.loginWithCredentials("anna", "secret").blockingFirst();

        manager.logout().blockingSubscribe();

        assertFalse(manager.isLoggedIn());
        assertNull(manager.getLoginName());
        assertNull(menuItems);
        // Logout must have reached the v2 logout endpoint on the server.
        assertTrue(authorizationByPath.containsKey("/v2/entitlement/logout"));
    }

    @Test
    public void expiredTokenLogsOut() {
        // A token and login name are stored directly, without a login call, so verifyLogin has a
        // token to check.
        manager.storeCredentials("old", "anna");

        // The error from the 403 reply is swallowed so the test can check the state left behind.
        manager.verifyLogin().onErrorResumeNext(io.reactivex.Observable.empty()).blockingSubscribe();

        assertFalse(manager.isLoggedIn());
        assertEquals(EntitlementManager.LoginState.LOGGED_OUT, manager.getLoginState().blockingFirst().getLoginState());
    }
}
