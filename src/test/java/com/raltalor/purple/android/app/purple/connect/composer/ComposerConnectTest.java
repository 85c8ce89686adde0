package com.raltalor.purple.android.app.purple.connect.composer;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectFragmentViewModel.ComposerConnectState;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ComposerDiscoveryManager;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;
import com.raltalor.purple.android.commons.connectivity.AndroidConnectivityService;
import com.raltalor.purple.android.content.ContentPackage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import stubs.backend.BackendStub;
import stubs.backend.ComposerHostStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComposerConnectTest {

    private ComposerHostStub host;

    /** Unique per run, so no other announcement on this machine makes the host rename itself. */
    private final String hostName = "Studio Composer " + System.nanoTime();

    private ComposerConnectFragmentViewModel connectViewModel() {
        ComposerConnectActivityModule module = new ComposerConnectActivityModule();
        return new ComposerConnectFragmentViewModel(module.provideRetrofitBuilder(module.provideOkHttpClient(),
                module.provideXmlSerializer(module.provideKioskDateFormatPattern())));
    }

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

    @Test
    public void hostOnTheWifiIsDiscoveredAndListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        ComposerConnectViewModel viewModel = new ComposerConnectViewModel(
                new ConnectivityLiveData(new AndroidConnectivityService(context, connectivityManager)), new ComposerDiscoveryManager(context));
        viewModel.connectivity().observeForever(state -> { });
        assertEquals(ConnectivityLiveData.ConnectivityState.Wifi, viewModel.connectivity().getValue());

        LiveData<Set<ResolvedServiceInfo>> services = viewModel.getViewState();
        services.observeForever(set -> { });
        ResolvedServiceInfo expected = new ResolvedServiceInfo(hostName, "127.0.0.1", host.getPort());
        for (int i = 0; i < 200 && (services.getValue() == null || !services.getValue().contains(expected)); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(String.valueOf(services.getValue()), services.getValue().contains(expected));
    }

    @Test
    public void tappedHostsKioskGivesItsPreviewBundleForDownload() {
        ComposerConnectFragmentViewModel viewModel = connectViewModel();
        viewModel.connectToComposer(new ResolvedServiceInfo(hostName, "127.0.0.1", host.getPort()));

        ContentPackage contentPackage = ((ComposerConnectState.Downloading) awaitResult(viewModel)).getContentPackage();
        assertEquals("composerConnectPublication/composerConnectIssue", contentPackage.getId());
        assertEquals(7, contentPackage.getVersion());
        assertEquals("http://127.0.0.1:" + host.getPort() + "/bundles/preview.zip", contentPackage.getUrl());
        assertTrue(contentPackage.getSize() > 0);
    }

    @Test
    public void unreachableHostFailsAndResetGoesBackToIdle() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ComposerConnectFragmentViewModel viewModel = connectViewModel();
        viewModel.connectToComposer(new ResolvedServiceInfo("Gone", "127.0.0.1", port));

        assertTrue(awaitResult(viewModel) instanceof ComposerConnectState.Failed);
        viewModel.resetState();
        assertEquals(ComposerConnectState.Idle.INSTANCE, viewModel.getState().blockingFirst());
    }
}
