/*
 * Keeps a local "resources" directory under the app's files dir in line with the newest of three
 * sources: a remote zip, a zip shipped in assets, and a default zip in assets. It also serves font
 * files from that directory and typefaces from assets. At subscription, update compares the remote
 * timestamp from the app config, a shipped timestamp string resource and the stored timestamp of
 * the last extraction, then runs at most one extraction task. Each task copies its zip, unpacks it
 * into a temp dir and swaps that in, and a ResultEmitterListener turns the task's callback into a
 * single ErrorResult item. The updating flag admits one update at a time and is cleared when the
 * chosen observable terminates, after which registered FontListeners are notified.
 */
package com.raltalor.purple.android.app.purple.status;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.io.Files;
import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.MemoryCache;
import com.raltalor.purple.android.app.config.AppConfig;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.commons.tasks.CallableAsyncTask;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceManager implements FontLoader {

    private static final Logger logger = LoggerFactory.getLogger(ResourceManager.class);

    /**
     * Set when an update starts and cleared in each branch's doOnTerminate; while it is set, a
     * second subscription to update emits nothing.
     */
    private final AtomicBoolean updating = new AtomicBoolean();

    /**
     * Names for which neither a .ttf nor an .otf asset loaded; such names skip asset access on
     * later calls and fall through to the cache lookup, and nothing in this class clears the set.
     */
    private final Set<String> missingFonts = new HashSet<>();

    /**
     * Holds DYNAMIC_RESOURCES_LAST_MODIFIED, the timestamp of the resources last extracted into
     * the resources dir.
     */
    private final AndroidStatusSource settings;

    private final AppConfigProvider appConfigs;

    private final HttpConfig urlBuilder;

    private final ConnectivityService connectivity;

    private final Context context;

    private final Resources resources;

    private final AssetManager assets;

    private final MemoryCache<Typeface> typefaces;

    /**
     * Filled by setFontListener and told of each update outcome; being copy-on-write, it can take
     * additions while a notification loop runs.
     */
    private final Set<FontListener> listeners;

    public ResourceManager(Application application, AndroidStatusSource settings, AppConfigProvider appConfigs,
                           HttpConfig urlBuilder, ConnectivityService connectivity) {
        this.context = application;
        this.settings = settings;
        this.appConfigs = appConfigs;
        this.urlBuilder = urlBuilder;
        this.connectivity = connectivity;
        resources = application.getResources();
        listeners = new CopyOnWriteArraySet<>();
        typefaces = new MemoryCache<>();
        assets = application.getAssets();
    }

    /**
     * Compares the remote, shipped and extracted resource versions and downloads or extracts the newest ones.
     * Emits nothing if an update is already running.
     */
    public Observable<ErrorResult> update(final boolean notifySuccess) {
        // defer moves the compareAndSet and every timestamp read to subscription time, so calling
        // update alone starts nothing and each subscription re-evaluates.
        return Observable.defer(() -> {
            logger.debug("update -> start");
            if (updating.compareAndSet(false, true)) {
                long shippedLastModified = getShippedLastModified();
                // -1 is the value when no extraction was ever recorded, so any non-negative
                // shipped timestamp counts as newer on a first run.
                long dynamicLastModified = settings.getLong("DYNAMIC_RESOURCES_LAST_MODIFIED", -1L);
                boolean hasBundledResources = hasBundledResources();
                if (connectivity.isConnected()) {
                    AppConfig appConfig = appConfigs.getConfig();
                    if (appConfig != null) {
                        long resourcesLastModified = appConfig.getResourcesLastModified();
                        // A remote timestamp of zero means the config offers no resources, so the
                        // default zip replaces the local ones.
                        if (resourcesLastModified == 0) {
                            logger.debug("update -> online and no resources online -> delete local");
                            return extractDefaultResources();
                        }
                        // Remote must beat both local timestamps. Example: remote 200, shipped
                        // 100, stored -1 downloads; remote 150, shipped 100, stored 180 falls
                        // through.
                        if (resourcesLastModified > dynamicLastModified && resourcesLastModified > shippedLastModified) {
                            logger.debug("update -> online and remote newer than local (shipped + extracted), {} vs {}",
                                    resourcesLastModified, shippedLastModified);
                            return downloadLatestResources();
                        }
                        // Reached when remote is not newer than both. Example: remote 50, shipped
                        // 100, stored -1 with resources.zip in assets extracts the shipped zip;
                        // without that asset the branch is skipped even when shipped is newer.
                        if (hasBundledResources && shippedLastModified > dynamicLastModified) {
                            logger.debug("update -> online and shipped is newer than local, {} vs {}",
                                    shippedLastModified, dynamicLastModified);
                            return extractShippedResources();
                        }
                        logger.debug("update -> online and up-to-date");
                        // Nothing to extract: one success item is delivered on the main thread,
                        // then the flag is cleared and listeners get onResult(notifySuccess).
                        return Observable.just(ErrorResult.success())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnTerminate(() -> {
                                    updating.set(false);
                                    notifySuccess(notifySuccess);
                                });
                    } else {
                        // Without a config the remote timestamp is unknown, so only shipped and
                        // stored are compared.
                        if (hasBundledResources && shippedLastModified > dynamicLastModified) {
                            logger.debug("update -> online, no app config but not up-to-date");
                            return extractShippedResources();
                        }
                        logger.debug("update -> online, no app config and up-to-date");
                        return Observable.just(ErrorResult.success())
                                .doOnTerminate(() -> {
                                    logger.debug("update -> finished update");
                                    updating.set(false);
                                    notifySuccess(notifySuccess);
                                });
                    }
                } else {
                    // Offline uses the same shipped-versus-stored rule as the no-config case.
                    if (hasBundledResources && shippedLastModified > dynamicLastModified) {
                        logger.debug("update -> offline and updates");
                        return extractShippedResources();
                    }
                    logger.debug("update -> offline and no updates");
                    return Observable.just(ErrorResult.success())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnTerminate(() -> {
                                logger.debug("update -> finished update");
                                updating.set(false);
                                notifySuccess(notifySuccess);
                            });
                }
            } else {
                logger.debug("update -> already updating");
            }
            // Reached only when compareAndSet failed; the flag is left alone because the running
            // update owns it.
            return Observable.empty();
        });
    }

    public File getResourcesDir() {
        File filesDir = context.getFilesDir();
        return new File(filesDir, "resources");
    }

    @Override
    public File getFontFile(String localPath) {
        if (localPath == null) {
            return null;
        }
        File resourcesDir = getResourcesDir();
        // Lookup order is full locale, then language, then default. Example: locale de_AT and
        // "fonts/a.ttf" tries resources/de_AT/fonts/a.ttf, resources/de/fonts/a.ttf, then
        // resources/default/fonts/a.ttf, and returns null if none exists.
        Locale currentLocale = Locale.getDefault();

        File fontFile;
        fontFile = new File(new File(resourcesDir, currentLocale.toString()), localPath);
        if (fontFile.exists()) {
            return fontFile;
        }

        fontFile = new File(new File(resourcesDir, currentLocale.getLanguage()), localPath);
        if (fontFile.exists()) {
            return fontFile;
        }

        fontFile = new File(new File(resourcesDir, "default"), localPath);
        if (fontFile.exists()) {
            return fontFile;
        }
        return null;
    }

    @Override
    public Observable<File> downloadFont(final String fontPath) {
        // Nothing is fetched here; the local lookup is wrapped in Optional because RxJava 2
        // rejects a null from fromCallable, so a missing file yields an empty completion instead
        // of an error.
        return Observable.fromCallable(() -> Optional.fromNullable(getFontFile(fontPath)))
                .filter(Optional::isPresent)
                .map(Optional::get);
    }

    public boolean hasResource(String localPath) {
        return getFontFile(localPath) != null;
    }

    @Override
    public Typeface loadTypeface(String name) {
        // Reads from app assets under "fonts", not from the resources dir that getFontFile
        // searches.
        if (!typefaces.contains(name) && !missingFonts.contains(name)) {
            // Example: name "Roboto" tries fonts/Roboto.ttf, then fonts/Roboto.otf.
            String fontBasePath = "fonts".concat(File.separator).concat(name);

            Typeface typeface = loadAssetTypeface(fontBasePath + ".ttf");
            if (typeface == null) {
                typeface = loadAssetTypeface(fontBasePath + ".otf");
            }
            if (typeface == null) {
                // Recorded only after both extensions failed, so later calls for this name skip
                // asset access.
                missingFonts.add(name);
                logger.warn("Font '{}' is unavailable", name);
                return null;
            }
            typefaces.put(name, typeface);
        }
        return typefaces.get(name);
    }

    private Typeface loadAssetTypeface(String fontPath) {
        Typeface typeface = null;
        // Any exception from createFromAsset, such as a missing asset, is logged and becomes null
        // so the caller can try the next extension.
        try {
            typeface = Typeface.createFromAsset(assets, fontPath);
        } catch (Exception e) {
            logger.warn("getTypeface error ({}) {}", fontPath, e.getMessage());
        }
        return typeface;
    }

    @Override
    public void setFontListener(FontListener fontListener) {
        listeners.add(fontListener);
    }

    private Observable<ErrorResult> downloadLatestResources() {
        logger.debug("Downloading latest resources");
        // The config read at subscription supplies both the download URL and the timestamp stored
        // on success.
        return Observable.defer(() -> {
            logger.debug("downloadLatestResources");
            AppConfig appConfig = appConfigs.getConfig();
            if (appConfig != null) {
                return Observable.<ErrorResult>create(emitter -> {
                            FontListener listener = new ResultEmitterListener(emitter);
                            RemoteResourcesTask task = new RemoteResourcesTask(context, urlBuilder, appConfig, listener);
                            // Disposing the subscription calls cancel(false) on the task.
                            emitter.setCancellable(() -> task.cancel(false));
                            task.execute();
                        }
                ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(result -> {
                            logger.debug("downloadLatestResources -> finished, success: {}, error: {}", result.isSuccess(), result.getError());
                            if (result.isSuccess()) {
                                // Storing the remote timestamp makes the next update treat local
                                // as current until the config reports a newer one.
                                settings.putLong("DYNAMIC_RESOURCES_LAST_MODIFIED", appConfig.getResourcesLastModified());
                                notifySuccess(true);
                            } else {
                                notifyError(result.getError());
                            }
                        })
                        .doOnTerminate(() -> updating.set(false));
            } else {
                return Observable.just(ErrorResult.success());
            }
        });
    }

    private Observable<ErrorResult> extractShippedResources() {
        // No schedulers are applied here, so the task is started on the subscribing thread and
        // results are handled on whatever thread calls the listener.
        return Observable.<ErrorResult>create(emitter -> {
                    logger.debug("extractShippedResources");
                    FontListener listener = new ResultEmitterListener(emitter);
                    ShippedResourcesTask task = new ShippedResourcesTask(context, listener);
                    emitter.setCancellable(() -> task.cancel(false));
                    task.execute();
                }
        ).doOnNext(result -> {
            if (result.isSuccess()) {
                // Recording the shipped timestamp makes shipped > stored false until a build ships
                // a newer timestamp.
                settings.putLong("DYNAMIC_RESOURCES_LAST_MODIFIED", getShippedLastModified());
                notifySuccess(true);
            } else {
                notifyError(result.getError());
            }
        }).doOnTerminate(() -> updating.set(false));
    }

    private Observable<ErrorResult> extractDefaultResources() {
        return Observable.<ErrorResult>create(emitter -> {
                    logger.debug("extractDefaultResources");
                    FontListener listener = new ResultEmitterListener(emitter);
                    DefaultResourcesTask task = new DefaultResourcesTask(context, listener);
                    emitter.setCancellable(() -> task.cancel(false));
                    task.execute();
                }
        ).doOnNext(result -> {
            if (result.isSuccess()) {
                // Default extraction also records the shipped timestamp; with shipped 100, stored
                // becomes 100, so the shipped zip is not extracted on the next update.
                settings.putLong("DYNAMIC_RESOURCES_LAST_MODIFIED", getShippedLastModified());
                notifySuccess(true);
            } else {
                notifyError(result.getError());
            }
        }).doOnTerminate(() -> updating.set(false));
    }

    private long getShippedLastModified() {
        String shippedTimeString = resources.getString(AppResources.string.dynamic_resources_last_modified);
        // Parses a decimal string resource; a non-numeric value throws NumberFormatException.
        return Long.valueOf(shippedTimeString);
    }

    private boolean hasBundledResources() {
        try {
            // Lists the asset root; an IOException counts as no bundled zip, which disables the
            // shipped-extraction branches.
            String[] files = context.getAssets().list("");
            List<String> uris = Arrays.asList(files);
            return uris.contains("resources.zip");
        } catch (IOException ignore) {
            return false;
        }
    }

    private void notifySuccess(boolean downloaded) {
        // Iterates over a snapshot copy, so a listener added during notification is not called in
        // this round.
        for (FontListener listener : new HashSet<>(listeners)) {
            listener.onResult(downloaded);
        }
    }

    private void notifyError(Exception exception) {
        for (FontListener listener : new HashSet<>(listeners)) {
            listener.onError(exception);
        }
    }

    private static class RemoteResourcesTask extends ResourcesExtractTask {

        private final HttpConfig urlBuilder;

        private final AppConfig config;

        private RemoteResourcesTask(Context context, HttpConfig urlBuilder, AppConfig config,
                                    FontListener listener) {
            super(context, listener);
            this.urlBuilder = urlBuilder;
            this.config = config;
        }

        @Override
        protected InputStream openInputStream() throws IOException {
            // A new client per download; the call runs synchronously and blocks the task's thread,
            // and extractResources' try-with-resources closes the returned stream.
            OkHttpClient client = new OkHttpClient();

            Uri parse = urlBuilder.newUrlBuilder(config.getResourcesUrl()).build();
            return client.newCall(
                    new Request.Builder()
                            .url(parse.toString())
                            .build()
            ).execute().body().byteStream();
        }

        @Override
        protected void onError(Exception exception) {
            // On failure, falls back to the default zip with the same listener, so the emitter
            // reports the default extraction's outcome in place of the remote error.
            new DefaultResourcesTask(context, listener).execute();
        }
    }

    private static class ShippedResourcesTask extends ResourcesExtractTask {

        private ShippedResourcesTask(Context context, FontListener listener) {
            super(context, listener);
        }

        @Override
        protected InputStream openInputStream() throws IOException {
            return context.getAssets().open("resources.zip");
        }

        @Override
        protected void onError(Exception exception) {
            // Same fallback as the remote task: a failed shipped extraction becomes a default
            // extraction reported to the same listener.
            new DefaultResourcesTask(context, listener).execute();
        }
    }

    private static class DefaultResourcesTask extends ResourcesExtractTask {

        private DefaultResourcesTask(Context context, FontListener listener) {
            super(context, listener);
        }

        @Override
        protected InputStream openInputStream() throws IOException {
            // This task keeps the base onError, so its failure reaches the listener directly and
            // ends the fallback chain.
            return context.getAssets().open("default_resources.zip");
        }
    }

    private abstract static class ResourcesExtractTask extends CallableAsyncTask {

        protected final Context context;

        protected final FontListener listener;

        ResourcesExtractTask(Context context, FontListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected void onSuccess(Object result) {
            // The cast holds because call returns the null from extractResources.
            notifySuccess((Void) result);
        }

        @Override
        public Object call() throws Exception {
            return extractResources();
        }

        /**
         * Copies the zip into the files dir, unpacks it into a temp dir and then replaces the resources dir with it.
         */
        public final Void extractResources() throws Exception {
            try {
                File filesDir = context.getFilesDir();
                // The stream is copied to files/resources.zip first so zip4j works on a local
                // file; each run overwrites it.
                File zipFile = new File(filesDir, "resources.zip");
                // Unpacking into resources_temp leaves the current resources dir intact if copying
                // or unpacking fails.
                File resourcesDir = new File(filesDir, "resources_temp");
                try (InputStream inputStream = openInputStream()) {
                    Files
                            .asByteSink(zipFile)
                            .writeFrom(inputStream);
                }
                // A temp dir left by an earlier run is removed so extraction starts empty; mkdirs
                // returning false means it could not be created.
                if (resourcesDir.exists()) {
                    FileUtils.deleteDirectory(resourcesDir);
                }
                if (!resourcesDir.mkdirs()) {
                    throw new IOException("Could not create temp resourcesDir");
                }
                net.lingala.zip4j.core.ZipFile zip = new net.lingala.zip4j.core.ZipFile(zipFile);
                zip.extractAll(resourcesDir.getAbsolutePath());
                File resourcesFinalDir = new File(filesDir, "resources");
                // The old resources dir is removed first so the rename target is free.
                if (resourcesFinalDir.exists()) {
                    FileUtils.deleteDirectory(resourcesFinalDir);
                }

                if (!resourcesDir.renameTo(resourcesFinalDir)) {
                    throw new IOException("Could not move new reosurces to final destination");
                }
            } catch (IOException e) {
                // Only IOExceptions are wrapped with this message; other exceptions pass through
                // as thrown.
                throw new Exception("Resources update failed", e);
            }
            return null;
        }

        protected abstract InputStream openInputStream() throws IOException;

        protected final void notifySuccess(Void aVoid) {
            // Reports downloaded as true whichever source was extracted.
            listener.onResult(true);
        }

        @Override
        protected void onError(Exception exception) {
            listener.onError(exception);
        }
    }

    /**
     * Bridges task callbacks to an Rx emitter: each callback emits exactly one item and then
     * completes, so failures arrive as ErrorResult.failure items rather than through onError, and
     * the downloaded flag is ignored.
     */
    private static class ResultEmitterListener implements FontListener {

        private final ObservableEmitter<ErrorResult> emitter;

        private ResultEmitterListener(ObservableEmitter<ErrorResult> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onResult(boolean downloaded) {
            emitter.onNext(ErrorResult.success());
            emitter.onComplete();
        }

        @Override
        public void onError(Exception exception) {
            emitter.onNext(ErrorResult.failure(exception));
            emitter.onComplete();
        }
    }

}
