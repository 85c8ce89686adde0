/*
 * Drives the composer connect screen through a state stream. connectToComposer sets LoadingKiosk,
 * fetches the host's kiosk over plain HTTP on an io thread, and ends in Downloading with the
 * preview package or in Failed with the error. Only one request is tracked at a time: a new
 * connect, cancelConnection and onCleared all dispose it. The BehaviorProcessor replays the latest
 * state to each new subscriber of getState, and resetState is the only way back to Idle.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import android.arch.lifecycle.ViewModel;

import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.kiosk.purple.model.IssueUrlUtils;
import com.raltalor.purple.android.kiosk.purple.model.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.model.KioskMapper;
import com.raltalor.purple.android.kiosk.purple.model.entity.ContentBundle2;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.raltalor.purple.android.kiosk.purple.model.network.KioskDto;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.NoSuchElementException;

import okhttp3.HttpUrl;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Connects to a composer host: loads its kiosk and hands on the preview issue's bundle for download.
 */
public final class ComposerConnectFragmentViewModel extends ViewModel {

    /** The preview is stored and opened under one fixed issue id (ComposerConnectFragment.sourceKey). */
    static final String PREVIEW_CONTENT_ID = IssueUrlUtils.createIssueId("composerConnectPublication", "composerConnectIssue");

    /**
     * One shared builder; each connect sets its base URL on it before building the API.
     */
    private final Retrofit.Builder retrofitBuilder;

    /**
     * Starts at Idle, so a new subscriber gets a state at once.
     */
    private final BehaviorProcessor<ComposerConnectState> state = BehaviorProcessor.createDefault(ComposerConnectState.Idle.INSTANCE);

    /**
     * Starts disposed, so the first dispose call does nothing.
     */
    private Disposable connection = Disposables.disposed();

    public ComposerConnectFragmentViewModel(Retrofit.Builder retrofitBuilder) {
        this.retrofitBuilder = retrofitBuilder;
    }

    public Flowable<ComposerConnectState> getState() {
        return state.hide();
    }

    public void connectToComposer(ResolvedServiceInfo service) {
        // Drops any earlier request, so its late result cannot overwrite the state of this one.
        connection.dispose();
        state.onNext(new ComposerConnectState.LoadingKiosk(service));
        HttpUrl baseUrl = new HttpUrl.Builder().scheme("http").host(service.getHost()).port(service.getPort()).build();
        KioskAPI kioskApi = retrofitBuilder.baseUrl(baseUrl).build().create(KioskAPI.class);
        // execute() blocks, so it runs inside fromCallable on io; any exception thrown there, from
        // the network, the HTTP status or previewPackage, ends as Failed.
        connection = Single.fromCallable(() -> previewPackage(kioskApi.getKiosk(Collections.emptyMap()).execute(), baseUrl))
                .subscribeOn(Schedulers.io())
                .subscribe(contentPackage -> state.onNext(new ComposerConnectState.Downloading(contentPackage)),
                        throwable -> state.onNext(new ComposerConnectState.Failed(throwable)));
    }

    public void cancelConnection() {
        // The state is left as it was, e.g. LoadingKiosk; resetState must be called to show Idle.
        connection.dispose();
    }

    public void resetState() {
        state.onNext(ComposerConnectState.Idle.INSTANCE);
    }

    @Override
    protected void onCleared() {
        // The view model is going away, so an unfinished request is dropped and its result never
        // lands.
        connection.dispose();
    }

    /** The first bundle of the first issue in the host's kiosk; its URL may be relative to the host. */
    private static ContentPackage previewPackage(Response<KioskDto> response, HttpUrl baseUrl) {
        // A status outside 2xx becomes an HttpException, which the subscriber turns into Failed.
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        for (Publication publication : KioskMapper.map(response.body()).getPublications()) {
            for (Issue issue : publication.getIssues()) {
                // Issues without bundles are skipped; publications and issues are searched in
                // kiosk order.
                if (!issue.getContentBundles().isEmpty()) {
                    ContentBundle2 bundle = issue.getContentBundles().get(0);
                    return new ContentPackage(PREVIEW_CONTENT_ID, bundle.getVersion(), baseUrl.resolve(bundle.getUrl()).toString(),
                            bundle.getContentLength(), false, false);
                }
            }
        }
        // Reached for an empty kiosk or one whose issues all have no bundles.
        throw new NoSuchElementException("The composer's kiosk has no issue bundle");
    }

    /**
     * Closed set like DownloadState: the private constructor allows only the four nested states.
     */
    public abstract static class ComposerConnectState {

        private ComposerConnectState() {
        }

        public static final class Idle extends ComposerConnectState {
            public static final Idle INSTANCE = new Idle();

            private Idle() {
            }
        }

        public static final class LoadingKiosk extends ComposerConnectState {
            private final ResolvedServiceInfo service;

            public LoadingKiosk(ResolvedServiceInfo service) {
                this.service = service;
            }

            public ResolvedServiceInfo getService() {
                return service;
            }
        }

        public static final class Downloading extends ComposerConnectState {
            private final ContentPackage contentPackage;

            public Downloading(ContentPackage contentPackage) {
                this.contentPackage = contentPackage;
            }

            public ContentPackage getContentPackage() {
                return contentPackage;
            }
        }

        public static final class Failed extends ComposerConnectState {
            private final Throwable error;

            public Failed(Throwable error) {
                this.error = error;
            }

            public Throwable getError() {
                return error;
            }
        }
    }
}
