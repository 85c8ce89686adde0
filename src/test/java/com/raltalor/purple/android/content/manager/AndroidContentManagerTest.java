/*
 * Runs AndroidContentManager against a local JDK HttpServer that serves a valid zip, a body that
 * is not a zip, a response declaring a huge length, and a response that stalls. A listener records
 * every state change and its error in order. The download helper polls getContentPackageState
 * until a final state is reached, and the tests then check files on disk, the recorded states and
 * the error types. The tests cover a full download with extraction, the state seen by a fresh
 * manager after initialize, a newer version replacing an older one, cancellation removing files,
 * and failures for lack of space and for a broken archive.
 */
package com.raltalor.purple.android.content.manager;

import android.app.Application;
import android.os.Looper;

import com.raltalor.purple.android.content.ContentManagerListenerAdapter;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.DownloadException;
import com.raltalor.purple.android.content.ExtractionException;
import com.raltalor.purple.android.content.NotEnoughFreeSpaceException;
import com.raltalor.purple.android.content.StoragePath;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidContentManagerTest {

    /**
     * Holds the /slow handler open until tearDown counts it down, or for at most 10 seconds.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * states and errors grow together from the same listener call, so equal indexes describe the
     * same change.
     */
    private final List<ContentPackageState> states = new ArrayList<>();
    private final List<Object> errors = new ArrayList<>();
    private HttpServer server;
    private AndroidContentManager manager;
    private StoragePath storage;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and url() reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The cached pool gives each exchange its own thread, so the blocked /slow handler cannot
        // hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        serve("/bundle.zip", zip("index.html", "<h1>Issue</h1>"));
        serve("/broken.zip", "not a zip".getBytes(StandardCharsets.UTF_8));
        server.createContext("/huge", exchange -> {
            // The response declares 2^52 bytes (4,503,599,627,370,496) and sends no body; the test
            // expects this length to end in NotEnoughFreeSpaceException.
            exchange.sendResponseHeaders(200, 1L << 52);
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            // It declares 1 << 20 = 1,048,576 bytes but sends only 1000 and then waits on the
            // latch, so the download stays in progress until it is cancelled.
            exchange.sendResponseHeaders(200, 1 << 20);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1000]);
                out.flush();
                release.await(10, TimeUnit.SECONDS);
            } catch (Exception ignored) {
            }
        });
        server.start();
        manager = new AndroidContentManager(RuntimeEnvironment.getApplication(), new OkHttpClient());
        manager.addListener(new ContentManagerListenerAdapter() {
            @Override
            public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState, ContentPackageState newState, Object error) {
                states.add(newState);
                errors.add(error);
            }
        });
        // Every download in these tests goes to the first storage path.
        storage = manager.getStoragePaths().get(0);
    }

    @After
    public void tearDown() {
        // Counting down frees a /slow handler that is still waiting, before stop(0) shuts the
        // server down without a grace period.
        release.countDown();
        server.stop(0);
    }

    @Test
    public void downloadsAndExtractsBundleAndReplacesOlderVersionOnUpdate() throws Exception {
        assertEquals(ContentPackageState.DOWNLOAD_COMPLETE, download("pub/issue", 1, "/bundle.zip"));
        File v1 = manager.getContentDirectory("pub/issue", 1);
        assertEquals("<h1>Issue</h1>", FileUtils.readFileToString(new File(v1, "index.html"), StandardCharsets.UTF_8));
        // The downloaded archive must be gone from the content directory once extraction is done.
        assertFalse(new File(v1, ".bundle.zip").exists());
        // These are the four states, in order, of one successful download.
        assertEquals(Arrays.asList(ContentPackageState.DOWNLOAD_QUEUED, ContentPackageState.DOWNLOAD_IN_PROGRESS,
                ContentPackageState.DOWNLOAD_POST_PROCESSING, ContentPackageState.DOWNLOAD_COMPLETE), states);

        // A second manager on the same application must finish initialize before its query, and it
        // then reports version 1 as complete from what is on disk.
        AndroidContentManager restarted = new AndroidContentManager(RuntimeEnvironment.getApplication(), new OkHttpClient());
        restarted.initialize().blockingAwait();
        assertEquals(ContentPackageState.DOWNLOAD_COMPLETE, restarted.getContentPackageState("pub/issue", 1));

        // Completing version 2 makes version 1 UNAVAILABLE and deletes its directory.
        assertEquals(ContentPackageState.DOWNLOAD_COMPLETE, download("pub/issue", 2, "/bundle.zip"));
        assertEquals(ContentPackageState.UNAVAILABLE, manager.getContentPackageState("pub/issue", 1));
        assertFalse(v1.exists());
    }

    @Test
    public void cancelStopsRunningDownloadAndRemovesItsFiles() throws Exception {
        manager.startDownload(storage, new ContentPackage("slow", 1, url("/slow"), 0, false, false));
        awaitState("slow", ContentPackageState.DOWNLOAD_IN_PROGRESS);
        // The /slow handler is still blocked on the latch at this point, so the download cannot
        // have finished before the cancel.
        Thread.sleep(200);
        manager.cancelDownload("slow", 1);
        awaitState("slow", ContentPackageState.DOWNLOAD_CANCELLED);
        assertFalse(manager.getContentDirectory("slow", 1).exists());
    }

    @Test
    public void notEnoughSpaceFailsDownloadWithItsCause() throws Exception {
        assertEquals(ContentPackageState.DOWNLOAD_FAILED, download("huge", 1, "/huge"));
        // The last recorded error belongs to the final DOWNLOAD_FAILED change.
        Object error = errors.get(errors.size() - 1);
        assertTrue(error instanceof DownloadException);
        // The lack of space arrives wrapped as the cause of a DownloadException.
        assertTrue(((DownloadException) error).getCause() instanceof NotEnoughFreeSpaceException);
    }

    @Test
    public void brokenBundleFailsWithExtractionException() throws Exception {
        assertEquals(ContentPackageState.DOWNLOAD_FAILED, download("broken", 1, "/broken.zip"));
        // The extraction failure is reported as the error itself, with no wrapping.
        assertTrue(errors.get(errors.size() - 1) instanceof ExtractionException);
        assertFalse(manager.getContentDirectory("broken", 1).exists());
    }

    private ContentPackageState download(String id, int version, String path) throws Exception {
        manager.startDownload(storage, new ContentPackage(id, version, url(path), 0, false, false));
        ContentPackageState state;
        // Polls every 20 ms for up to 10 seconds. On timeout it returns the current state, so the
        // caller's assertion shows which state the download was stuck in.
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            state = manager.getContentPackageState(id, version);
        } while (!(state == ContentPackageState.DOWNLOAD_COMPLETE || state == ContentPackageState.DOWNLOAD_FAILED) && System.currentTimeMillis() < end);
        // Runs tasks posted to the main looper before the caller inspects states and errors.
        shadowOf(Looper.getMainLooper()).idle();
        return state;
    }

    private void awaitState(String id, ContentPackageState expected) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (manager.getContentPackageState(id, 1) != expected && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // After a timeout this assertion reports the state last seen.
        assertEquals(expected, manager.getContentPackageState(id, 1));
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            // The declared length equals the body length, so the client receives a complete
            // fixed-length response.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /**
     * Builds an archive with one UTF-8 text entry. The bytes are read only after the try block,
     * because closing the stream writes the end of the archive.
     */
    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
