/*
 * Tests Composer Connect against a local host that ComposerHostStub announces; startHost launches
 * it before each test and stopHost stops it after. The first test drives the real screens. It runs
 * the splash, opens the connect activity without Wi-Fi, then sets up Wi-Fi on the loopback address
 * so discovery finds the host. It then taps the host's row and opens the reader with the intent
 * that was started. The second test builds the view model by hand through connectViewModel and
 * points it at a port where nothing listens. await pumps the main looper until a condition holds,
 * and awaitResult blocks on the view model's state stream.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.AppStartTest;
import com.raltalor.purple.android.app.purple.BackendTestBase;
import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectFragmentViewModel.ComposerConnectState;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.presenter.storytelling.ReaderTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendStub;
import stubs.backend.ComposerHostStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Composer hosts on the LAN, a host's preview downloaded and opened in the reader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComposerConnectTest extends BackendTestBase {

    /**
     * The 7 passed at start is the same number the tap test later expects as
     * EXTRA_CONTENT_VERSION.
     */
    private ComposerHostStub host;

    /** Unique per run, so no other announcement on this machine makes the host rename itself. */
    private final String hostName = "Studio Composer " + System.nanoTime();

    /**
     * Wires the activity module's providers by hand, in the order each one needs: the date pattern
     * goes into the serializer, and the serializer and client go into the Retrofit builder.
     */
    private ComposerConnectFragmentViewModel connectViewModel() {
        ComposerConnectActivityModule module = new ComposerConnectActivityModule();
        return new ComposerConnectFragmentViewModel(module.provideRetrofitBuilder(module.provideOkHttpClient(),
                module.provideXmlSerializer(module.provideKioskDateFormatPattern())));
    }

    /**
     * Polls for up to 20 seconds. Each round idles the main looper by 100 ms of simulated time,
     * then sleeps 50 ms of real time so work on other threads can progress. The final assert fails
     * the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Filters out every state other than Downloading or Failed and returns the first of those. The
     * timeout makes blockingFirst throw after 20 seconds instead of hanging.
     */
    private static ComposerConnectState awaitResult(ComposerConnectFragmentViewModel viewModel) {
        return viewModel.getState().filter(s -> s instanceof ComposerConnectState.Downloading || s instanceof ComposerConnectState.Failed)
                .timeout(20, TimeUnit.SECONDS).blockingFirst();
    }

    @Before
    public void startHost() throws Exception {
        host = ComposerHostStub.start(hostName, BackendStub.DEFAULT_DATA, 7);
    }

    @After
    public void stopHost() throws Exception {
        host.stop();
    }

    /** The app's screen asks for Wi-Fi without it; on Wi-Fi it lists the host, whose preview downloads on a tap and opens in the reader. */
    @Test
    @Config(application = PurpleApplication.class)
    public void discoveredHostIsListedAndItsTappedPreviewOpensInTheReader() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The splash runs first and must have started a next activity before the connect screen is
        // built.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNotNull(AppStartTest.nextStarted());
        ComposerConnectActivity activity = Robolectric.buildActivity(ComposerConnectActivity.class,
                ComposerConnectActivity.createStartIntent(context)).setup().get();
        // Before any network is set up, the screen shows the Wi-Fi message.
        await(() -> ReaderTest.texts(activity.getWindow().getDecorView()).contains("Composer Connect needs a Wi-Fi connection."));

        // On a Wi-Fi network whose address is the loopback, where the host announces itself.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // The connectivity broadcast is what lets the screen notice the network state set just
        // above.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The unique hostName keeps this match from succeeding on another host's announcement.
        await(() -> ReaderTest.texts(activity.getWindow().getDecorView()).contains(hostName));
        RecyclerView list = activity.findViewById(AppResources.id.recycler_composer);
        // Clicks the first row, the host just listed, which downloads the preview and starts the
        // reader intent captured below.
        list.getChildAt(0).performClick();
        Intent intent = AppStartTest.nextStarted();
        assertEquals(PurplePresenterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("composerConnectPublication/composerConnectIssue", intent.getStringExtra("EXTRA_CONTENT_ID"));
        // The version here is the 7 passed to ComposerHostStub.start.
        assertEquals(7, intent.getIntExtra("EXTRA_CONTENT_VERSION", -1));
        // The download dialog showed the download's progress before it closed.
        assertEquals(100, ((ProgressBar) ShadowDialog.getLatestDialog().findViewById(AppResources.id.progress_download)).getProgress());
        // Builds the reader from the captured intent; finding the preview's text shows the
        // downloaded content was loaded.
        PurplePresenterActivity reader = Robolectric.buildActivity(PurplePresenterActivity.class, intent).setup().get();
        await(() -> ReaderTest.texts(reader.getWindow().getDecorView()).contains("Composer Preview"));
    }

    @Test
    public void unreachableHostFailsAndResetGoesBackToIdle() throws Exception {
        int port;
        // Binding port 0 picks a free port. Closing the socket at the end of the try leaves
        // nothing listening there, so the connection attempt fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ComposerConnectFragmentViewModel viewModel = connectViewModel();
        viewModel.connectToComposer(new ResolvedServiceInfo("Gone", "127.0.0.1", port));

        assertTrue(awaitResult(viewModel) instanceof ComposerConnectState.Failed);
        // blockingFirst returns Idle straight away, which shows the state stream hands its current
        // state to each new subscriber.
        viewModel.resetState();
        assertEquals(ComposerConnectState.Idle.INSTANCE, viewModel.getState().blockingFirst());
    }
}
