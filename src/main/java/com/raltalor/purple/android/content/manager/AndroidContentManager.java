/*
 * Tracks content packages on internal and removable storage, keyed by id and version, and
 * downloads, extracts, moves and deletes them. Most lookups first run load(), which rebuilds the
 * package map once from the .package files on disk. startDownload hands work to a single download
 * thread that fetches the bundle, runs the ZipExtractor and reports each step through a
 * DelegatingDownloadListener. StateKeeper, registered in the constructor, turns those events into
 * Entry states under the map lock and posts listener calls to the main thread. Entry fields are
 * volatile because the caller's thread and the download thread share them.
 */
package com.raltalor.purple.android.content.manager;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.DelegatingDownloadListener;
import com.raltalor.purple.android.content.DownloadException;
import com.raltalor.purple.android.content.DownloadListener;
import com.raltalor.purple.android.content.DownloadPostProcessor;
import com.raltalor.purple.android.content.ExtractionException;
import com.raltalor.purple.android.content.ForbiddenException;
import com.raltalor.purple.android.content.NotEnoughFreeSpaceException;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.content.UnauthorizedException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.functions.Function1;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Keeps each package in <storage>/content/<id>/<version>/: the bundle is downloaded there, extracted
 * in place and marked complete in its ".package" file. Listeners are called on the main thread.
 */
public class AndroidContentManager implements ContentManager {
    private static final Logger LOG = LoggerFactory.getLogger(AndroidContentManager.class);
    private static final String CONTENT_DIR = "content";
    /**
     * Properties file in each version folder that holds the package's fields and a complete flag.
     * load() turns it back into an Entry, and a folder without a readable one is skipped.
     */
    private static final String PACKAGE_FILE = ".package";
    /**
     * Name of the downloaded zip inside the version folder. ZipExtractor deletes it whether
     * extraction succeeds or fails.
     */
    private static final String BUNDLE_FILE = ".bundle.zip";
    private static AndroidContentManager instance;

    private final Context context;
    private final OkHttpClient client;
    /**
     * A single thread, so queued downloads run one after another in submission order.
     */
    private final ExecutorService downloads = Executors.newSingleThreadExecutor(new CountingNamedThreadFactory("ContentDownload"));
    /**
     * Backed by its own single thread, so work scheduled on it runs one task at a time.
     */
    private final Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor(new CountingNamedThreadFactory("ContentManager")));
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so the loops on the main thread iterate a snapshot while listeners are added
     * or removed from other threads.
     */
    private final Set<ContentManagerListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Maps key(id, version) to Entry. Every read and write of the map, and of loaded, happens
     * while this lock is held.
     */
    private final GuardedByLock<ReentrantLock, Map<String, Entry>> packages = new GuardedByLock<>(new ReentrantLock(), new HashMap<>());
    /**
     * Fans download events out to its listeners. The extractor also reports its progress through
     * it.
     */
    private final DelegatingDownloadListener events = new DelegatingDownloadListener();
    private final DownloadPostProcessor extractor = new ZipExtractor();
    /**
     * The first load() sets this under the map lock and nothing clears it, so the disk is scanned
     * once per manager instance.
     */
    private boolean loaded;

    /** One content manager per application: a new Application keeps its packages in its own files. */
    public static synchronized AndroidContentManager getInstance(Context context) {
        // Compares by identity. A different application context replaces the singleton, and the
        // new instance scans disk again because its loaded flag starts false.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AndroidContentManager(context.getApplicationContext(), new OkHttpClient());
        }
        return instance;
    }

    /**
     * getInstance passes a new default OkHttpClient. Registering StateKeeper here is what links
     * download events to Entry states and listener calls.
     */
    AndroidContentManager(Context context, OkHttpClient client) {
        this.context = context;
        this.client = client;
        events.addListener(new StateKeeper());
    }

    /** Reads the packages already stored. */
    public Completable initialize() {
        // Deferred: load() runs on whatever scheduler the caller subscribes on. A second run
        // returns at once because loaded is already set.
        return Completable.fromAction(this::load);
    }

    @Override
    public void addListener(ContentManagerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ContentManagerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void startDownload(StoragePath storagePath, ContentPackage contentPackage) {
        // Loads first so the lookup below sees packages already on disk.
        load();
        Entry entry = new Entry(contentPackage, storagePath);
        packages.getLock().lock();
        try {
            Entry old = packages.getState().get(key(contentPackage.getId(), contentPackage.getVersion()));
            // If this id and version is already queued, downloading or post-processing, the call
            // does nothing. A finished, failed or cancelled entry is replaced by the new one.
            if (old != null && isActive(old.state)) {
                return;
            }
            // The new entry takes over the old state so that the queued change reports it as
            // oldState. Example: DOWNLOAD_FAILED to DOWNLOAD_QUEUED on a retry, or UNAVAILABLE to
            // DOWNLOAD_QUEUED for a first download.
            entry.state = old != null ? old.state : ContentPackageState.UNAVAILABLE;
            packages.getState().put(key(contentPackage.getId(), contentPackage.getVersion()), entry);
        } finally {
            packages.getLock().unlock();
        }
        // The queued event goes out before submit, so the state is DOWNLOAD_QUEUED before the
        // download thread can report onDownloadStarted.
        events.onDownloadQueued(contentPackage);
        // The Future is stored after submit, so a cancel in between sees a null task. The started
        // flag still keeps download() from running.
        entry.task = downloads.submit(() -> download(entry));
    }

    @Override
    public void cancelDownload(String id, int version) {
        Entry entry;
        packages.getLock().lock();
        try {
            entry = packages.getState().get(key(id, version));
            // Only queued or downloading entries can be cancelled. Entries that are
            // post-processing, finished or unknown are left alone.
            if (entry == null || !(entry.state == ContentPackageState.DOWNLOAD_QUEUED || entry.state == ContentPackageState.DOWNLOAD_IN_PROGRESS)) {
                return;
            }
            // download() and fetch() read this flag on the download thread at each step.
            entry.cancelled = true;
        } finally {
            packages.getLock().unlock();
        }
        // Winning the started flag means download() has not begun and never will, because it
        // returns at its own compareAndSet, so the cancel event is sent from here. Losing the flag
        // means the download is running. Cancelling the HTTP call then makes the transfer throw,
        // and download() reports onPostDownloadCancelled.
        if (entry.started.compareAndSet(false, true)) {
            Future<?> task = entry.task;
            if (task != null) {
                task.cancel(false);
            }
            events.onPreDownloadCancelled(entry.contentPackage);
        } else if (entry.call != null) {
            entry.call.cancel();
        }
    }

    @Override
    public Completable deleteContentPackage(String id) {
        return Completable.fromAction(() -> {
            load();
            List<Entry> removed = new ArrayList<>();
            packages.getLock().lock();
            try {
                // Iterates over a copy because entries are removed from the map inside the loop.
                for (Entry entry : new ArrayList<>(packages.getState().values())) {
                    if (entry.contentPackage.getId().equals(id)) {
                        packages.getState().remove(key(id, entry.contentPackage.getVersion()));
                        removed.add(entry);
                    }
                }
            } finally {
                packages.getLock().unlock();
            }
            // Cancels outside the lock. A running download sees cancelled and deletes its own
            // folder.
            for (Entry entry : removed) {
                entry.cancelled = true;
                if (entry.task != null) {
                    entry.task.cancel(false);
                }
                if (entry.call != null) {
                    entry.call.cancel();
                }
            }
            // Deletes the encoded id folder, with all its versions, on every storage path,
            // including paths that have no entry in the map.
            for (StoragePath path : getStoragePaths()) {
                FileUtils.deleteQuietly(new File(path.getFile(), encode(id)));
            }
            // Each removed version goes from its last state to UNAVAILABLE. setState can't do this
            // because the entries are no longer in the map.
            for (Entry entry : removed) {
                notifyState(entry.contentPackage, entry.state, ContentPackageState.UNAVAILABLE, null);
            }
        });
    }

    @Override
    public ContentPackageState getContentPackageState(String id, int version) {
        Entry entry = find(id, version);
        // An unknown id and version reads as UNAVAILABLE. The state is read outside the lock
        // through the volatile field.
        return entry == null ? ContentPackageState.UNAVAILABLE : entry.state;
    }

    @Override
    public ContentPackageState getPackageState(StoragePath storagePath, ContentPackage contentPackage) {
        Entry entry = find(contentPackage.getId(), contentPackage.getVersion());
        // Also UNAVAILABLE when the package is known but stored on a different path.
        return entry != null && entry.path.equals(storagePath) ? entry.state : ContentPackageState.UNAVAILABLE;
    }

    @Override
    public List<ContentPackage> getContentPackages(StoragePath storagePath) {
        load();
        List<ContentPackage> result = new ArrayList<>();
        packages.getLock().lock();
        try {
            for (Entry entry : packages.getState().values()) {
                if (entry.path.equals(storagePath)) {
                    result.add(entry.contentPackage);
                }
            }
        } finally {
            packages.getLock().unlock();
        }
        return result;
    }

    @Override
    public File getContentDirectory(String id, int version) {
        Entry entry = find(id, version);
        // For an unknown package, this points to where a download to the first path, internal
        // storage, would go. That folder need not exist.
        return directory(entry != null ? entry.path : getStoragePaths().get(0), id, version);
    }

    @Override
    public Single<StoragePath> getStoragePath(String id) {
        return Single.fromCallable(() -> {
            load();
            packages.getLock().lock();
            try {
                // Returns the path of the first entry found with this id, whatever its version. If
                // several match, HashMap order decides.
                for (Entry entry : packages.getState().values()) {
                    if (entry.contentPackage.getId().equals(id)) {
                        return entry.path;
                    }
                }
            } finally {
                packages.getLock().unlock();
            }
            // An unknown id falls back to internal storage.
            return getStoragePaths().get(0);
        });
    }

    @Override
    public List<StoragePath> getStoragePaths() {
        List<StoragePath> paths = new ArrayList<>();
        // Internal storage is always at index 0, which getContentDirectory and getStoragePath use
        // as their fallback.
        paths.add(new StoragePath(StoragePath.Type.INTERNAL, new File(context.getFilesDir(), CONTENT_DIR)));
        File[] external = context.getExternalFilesDirs(null);
        // the first one is the primary storage, usually built in; the others are removable
        for (int i = 1; i < external.length; i++) {
            // An entry is null when that storage is not currently available, so it is skipped.
            if (external[i] != null) {
                paths.add(new StoragePath(StoragePath.Type.EXTERNAL, new File(external[i], CONTENT_DIR)));
            }
        }
        return paths;
    }

    @Override
    public Single<Boolean> isStorageAvailable(StoragePath storagePath) {
        // Internal storage always counts as available. External storage needs MEDIA_MOUNTED for
        // its directory, so read-only or removed media give false.
        return Single.fromCallable(() -> storagePath.getType() == StoragePath.Type.INTERNAL
                || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(storagePath.getFile())));
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Observable<MoveOperation> moveContent(StoragePath from, StoragePath to, Function1<? super ContentPackage, Boolean> filter) {
        return Observable.create(emitter -> {
            // MoveOperation(0, 0, true) goes out before any copying. After each package another
            // follows with (done, total, false); for example, (2, 5, false) follows the second of
            // five.
            emitter.onNext(new MoveOperation(0, 0, true));
            List<ContentPackage> moving = new ArrayList<>();
            for (ContentPackage contentPackage : getContentPackages(from)) {
                if (filter.invoke(contentPackage)) {
                    moving.add(contentPackage);
                }
            }
            for (int i = 0; i < moving.size(); i++) {
                ContentPackage contentPackage = moving.get(i);
                File source = directory(from, contentPackage.getId(), contentPackage.getVersion());
                File target = directory(to, contentPackage.getId(), contentPackage.getVersion());
                // Clears the target first so files from an earlier copy don't mix with the new
                // ones. The source is deleted only after the copy and the path switch, so if
                // copyDirectory throws, the source stays and the emitter gets the error.
                FileUtils.deleteQuietly(target);
                FileUtils.copyDirectory(source, target);
                Entry entry = find(contentPackage.getId(), contentPackage.getVersion());
                if (entry != null) {
                    entry.path = to;
                }
                FileUtils.deleteDirectory(source);
                // Removes the id folder only when it is now empty: File.delete fails on a
                // non-empty directory, and the result is ignored.
                source.getParentFile().delete();
                emitter.onNext(new MoveOperation(i + 1, moving.size(), false));
            }
            emitter.onComplete();
        });
    }

    private void download(Entry entry) {
        ContentPackage contentPackage = entry.contentPackage;
        // Returns here when cancelDownload claimed the flag first; that side has already sent the
        // cancel event.
        if (!entry.started.compareAndSet(false, true)) {
            return;
        }
        // Catches a cancel that came after this thread won the flag but before the HTTP call
        // existed, when cancelDownload had nothing to abort. deleteContentPackage also sets only
        // this flag.
        if (entry.cancelled) {
            events.onPreDownloadCancelled(contentPackage);
            return;
        }
        events.onDownloadStarted(contentPackage);
        File dir = directory(entry.path, contentPackage.getId(), contentPackage.getVersion());
        try {
            // Starts from an empty version folder, wiping any partial or earlier copy of this same
            // version.
            FileUtils.deleteQuietly(dir);
            if (!dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            // Writes the .package file with complete=false before fetching, so if the process dies
            // mid-download, load() later finds the folder as INCOMPLETE.
            writePackageFile(dir, contentPackage, false);
            fetch(entry, new File(dir, BUNDLE_FILE));
            // A cancel that arrives after the last byte was read must not count as success, so it
            // is turned into an exception for the branch below.
            if (entry.cancelled) {
                throw new IOException("Cancelled");
            }
        } catch (Exception e) {
            FileUtils.deleteQuietly(dir);
            // When cancelled, any exception, including the one from the aborted call, is reported
            // as a cancel at the last progress percentage. Other errors are wrapped in
            // DownloadException, whose cause is, for example, UnauthorizedException for a 401.
            if (entry.cancelled) {
                events.onPostDownloadCancelled(contentPackage, entry.percentage);
            } else {
                LOG.warn("Download of {} failed: {}", contentPackage, e.toString());
                events.onDownloadFailed(contentPackage, new DownloadException(e));
            }
            return;
        }
        events.onDownloadPostProcess(contentPackage);
        try {
            // Only after extraction and the complete=true write does the folder count as complete
            // on disk.
            extractor.postProcess(contentPackage, dir, events);
            writePackageFile(dir, contentPackage, true);
        } catch (ExtractionException | IOException e) {
            LOG.warn("Extraction of {} failed: {}", contentPackage, e.toString());
            FileUtils.deleteQuietly(dir);
            // An IOException from writing the .package file is wrapped as well, so listeners
            // always get an ExtractionException for this stage.
            events.onDownloadFailed(contentPackage, e instanceof ExtractionException ? e : new ExtractionException(e));
            return;
        }
        // A cancel during extraction discards the finished folder. It can only come from
        // deleteContentPackage, because cancelDownload ignores DOWNLOAD_POST_PROCESSING.
        if (entry.cancelled) {
            FileUtils.deleteQuietly(dir);
            events.onPostDownloadCancelled(contentPackage, entry.percentage);
            return;
        }
        // Other versions of the id are removed only after this one succeeds, so a failed update
        // keeps the previous version.
        removeOtherVersions(contentPackage);
        events.onDownloadSuccess(contentPackage);
    }

    private void fetch(Entry entry, File bundle) throws Exception {
        ContentPackage contentPackage = entry.contentPackage;
        String url = contentPackage.getUrl();
        Call call = client.newCall(new Request.Builder().url(url).build());
        // Stored before execute so cancelDownload can abort the request from its own thread.
        entry.call = call;
        // Covers a cancel that ran before the call was stored. execute() on a cancelled OkHttp
        // call throws an IOException.
        if (entry.cancelled) {
            call.cancel();
        }
        try (Response response = call.execute()) {
            // 401, 403 and 404 get their own exception types, so listeners can tell them apart in
            // the DownloadException cause. Any other non-2xx code becomes a plain IOException.
            switch (response.code()) {
                case 401:
                    throw new UnauthorizedException(url);
                case 403:
                    throw new ForbiddenException(url);
                case 404:
                    throw new FileNotFoundException(url);
                default:
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
            }
            ResponseBody body = response.body();
            // contentLength() is -1 when the server sends no length, and 0 is also treated as
            // unknown. In both cases the declared package size is used for the space check and for
            // the Tachometer.
            long length = body.contentLength() > 0 ? body.contentLength() : contentPackage.getSize();
            long free = bundle.getParentFile().getUsableSpace();
            // Example: a 500 MB bundle with 300 MB usable fails here before a byte is written.
            if (length > free) {
                throw new NotEnoughFreeSpaceException(length, free);
            }
            // Keeps the last percentage so that a later cancel can report it through
            // onPostDownloadCancelled.
            MeteredInputStream.Listener progress = (percentage, bytesPerSecond, remainingSeconds) -> {
                entry.percentage = percentage;
                events.onDownloadProgress(contentPackage, percentage, bytesPerSecond, remainingSeconds);
            };
            try (InputStream in = new MeteredInputStream(body.byteStream(), new Tachometer(length), progress);
                 OutputStream out = new FileOutputStream(bundle)) {
                copy(in, out);
            }
        }
    }

    private void removeOtherVersions(ContentPackage contentPackage) {
        List<Entry> old = new ArrayList<>();
        packages.getLock().lock();
        try {
            for (Entry entry : new ArrayList<>(packages.getState().values())) {
                // Matches the same id with any other version, older or newer, but skips versions
                // that are still queued, downloading or post-processing.
                if (entry.contentPackage.getId().equals(contentPackage.getId()) && entry.contentPackage.getVersion() != contentPackage.getVersion() && !isActive(entry.state)) {
                    packages.getState().remove(key(contentPackage.getId(), entry.contentPackage.getVersion()));
                    old.add(entry);
                }
            }
        } finally {
            packages.getLock().unlock();
        }
        // Folders are deleted after the lock is released. The id folder itself stays.
        for (Entry entry : old) {
            FileUtils.deleteQuietly(directory(entry.path, contentPackage.getId(), entry.contentPackage.getVersion()));
        }
    }

    private void load() {
        packages.getLock().lock();
        try {
            // The scan runs under the map lock, so concurrent callers wait for the whole scan
            // instead of seeing a partial map.
            if (loaded) {
                return;
            }
            loaded = true;
            for (StoragePath path : getStoragePaths()) {
                File[] ids = path.getFile().listFiles();
                // listFiles() returns null for a missing or unreadable directory, such as a
                // content folder that was never created, and that case counts as empty.
                for (File idDir : ids != null ? ids : new File[0]) {
                    File[] versions = idDir.listFiles();
                    for (File dir : versions != null ? versions : new File[0]) {
                        readPackage(path, dir);
                    }
                }
            }
        } finally {
            packages.getLock().unlock();
        }
    }

    private void readPackage(StoragePath path, File dir) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, PACKAGE_FILE))) {
            properties.load(in);
            // A missing property is null, so parseInt or parseLong throws and the folder is
            // skipped. hidden, bundled and complete default to false when absent.
            ContentPackage contentPackage = new ContentPackage(properties.getProperty("id"), Integer.parseInt(properties.getProperty("version")),
                    properties.getProperty("url"), Long.parseLong(properties.getProperty("size")),
                    Boolean.parseBoolean(properties.getProperty("hidden")), Boolean.parseBoolean(properties.getProperty("bundled")));
            Entry entry = new Entry(contentPackage, path);
            // Only complete=true gives DOWNLOAD_COMPLETE. A folder left by an interrupted download
            // reads as INCOMPLETE.
            entry.state = Boolean.parseBoolean(properties.getProperty("complete")) ? ContentPackageState.DOWNLOAD_COMPLETE : ContentPackageState.INCOMPLETE;
            // Runs inside load() while its lock is held. A later folder with the same id and
            // version, for example on another storage, replaces the earlier one.
            packages.getState().put(key(contentPackage.getId(), contentPackage.getVersion()), entry);
        } catch (IOException | RuntimeException e) {
            LOG.warn("Skipping unreadable package in {}: {}", dir, e.toString());
        }
    }

    private static void writePackageFile(File dir, ContentPackage contentPackage, boolean complete) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("id", contentPackage.getId());
        properties.setProperty("version", String.valueOf(contentPackage.getVersion()));
        // String.valueOf turns a null url into the text "null" instead of letting setProperty
        // fail.
        properties.setProperty("url", String.valueOf(contentPackage.getUrl()));
        properties.setProperty("size", String.valueOf(contentPackage.getSize()));
        properties.setProperty("hidden", String.valueOf(contentPackage.isHidden()));
        properties.setProperty("bundled", String.valueOf(contentPackage.isBundled()));
        properties.setProperty("complete", String.valueOf(complete));
        try (OutputStream out = new FileOutputStream(new File(dir, PACKAGE_FILE))) {
            properties.store(out, null);
        }
    }

    private Entry find(String id, int version) {
        // Triggers the one-time disk scan, so the state getters and getContentDirectory see stored
        // packages even without initialize().
        load();
        packages.getLock().lock();
        try {
            return packages.getState().get(key(id, version));
        } finally {
            packages.getLock().unlock();
        }
    }

    private void setState(ContentPackage contentPackage, ContentPackageState newState, Object error) {
        ContentPackageState oldState;
        packages.getLock().lock();
        try {
            Entry entry = packages.getState().get(key(contentPackage.getId(), contentPackage.getVersion()));
            // Events for an entry that was removed meanwhile, for example by deleteContentPackage,
            // are dropped with no listener call.
            if (entry == null) {
                return;
            }
            oldState = entry.state;
            entry.state = newState;
        } finally {
            packages.getLock().unlock();
        }
        // Listeners are notified after the lock is released. The post runs later on the main
        // thread.
        notifyState(contentPackage, oldState, newState, error);
    }

    private void notifyState(ContentPackage contentPackage, ContentPackageState oldState, ContentPackageState newState, Object error) {
        // Posting keeps listener calls on the main thread, in the order they were posted, whatever
        // thread changed the state.
        mainHandler.post(() -> {
            for (ContentManagerListener listener : listeners) {
                listener.onContentPackageStateChanged(contentPackage, oldState, newState, error);
            }
        });
    }

    private static boolean isActive(ContentPackageState state) {
        // Active states block a new startDownload for the same version and protect it from
        // removeOtherVersions.
        return state == ContentPackageState.DOWNLOAD_QUEUED || state == ContentPackageState.DOWNLOAD_IN_PROGRESS
                || state == ContentPackageState.DOWNLOAD_POST_PROCESSING;
    }

    private static File directory(StoragePath path, String id, int version) {
        // Example: id "maps/eu", version 3 on internal storage gives <files>/content/maps%2Feu/3.
        // Encoding keeps each id to a single folder name.
        return new File(new File(path.getFile(), encode(id)), String.valueOf(version));
    }

    private static String encode(String id) {
        try {
            // UTF-8 is always supported, so the catch below does not run in practice.
            return URLEncoder.encode(id, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String key(String id, int version) {
        // Example: id "maps", version 3 gives "maps#3". The map holds one entry per id and
        // version.
        return id + "#" + version;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Mutable record for one package version. state is changed under the map lock but read without
     * it, and the other fields are shared across threads through volatile.
     */
    private static final class Entry {
        final ContentPackage contentPackage;
        volatile StoragePath path;
        volatile ContentPackageState state;
        volatile boolean cancelled;
        volatile Call call;
        volatile Future<?> task;
        volatile int percentage;
        /**
         * Whichever of download() and cancelDownload() sets this first decides how a download that
         * has not yet started ends.
         */
        final AtomicBoolean started = new AtomicBoolean();

        Entry(ContentPackage contentPackage, StoragePath path) {
            this.contentPackage = contentPackage;
            this.path = path;
        }
    }

    /** Turns the download events into package states and listener calls. */
    private final class StateKeeper implements DownloadListener {

        @Override
        public void onDownloadQueued(ContentPackage contentPackage) {
            setState(contentPackage, ContentPackageState.DOWNLOAD_QUEUED, null);
        }

        @Override
        public void onDownloadStarted(ContentPackage contentPackage) {
            setState(contentPackage, ContentPackageState.DOWNLOAD_IN_PROGRESS, null);
        }

        @Override
        public void onDownloadProgress(ContentPackage contentPackage, int percentage, long bytesPerSecond, long remainingSeconds) {
            // Progress changes no state; it is only forwarded to the main thread.
            mainHandler.post(() -> {
                for (ContentManagerListener listener : listeners) {
                    listener.onDownloadProgress(contentPackage, percentage, bytesPerSecond, remainingSeconds);
                }
            });
        }

        @Override
        public void onDownloadPostProcess(ContentPackage contentPackage) {
            setState(contentPackage, ContentPackageState.DOWNLOAD_POST_PROCESSING, null);
        }

        @Override
        public void onPostProcessProgress(ContentPackage contentPackage, int percentage, long bytesPerSecond, long remainingSeconds) {
            mainHandler.post(() -> {
                for (ContentManagerListener listener : listeners) {
                    listener.onPostProcessingProgress(contentPackage, percentage, bytesPerSecond, remainingSeconds);
                }
            });
        }

        @Override
        public void onDownloadSuccess(ContentPackage contentPackage) {
            setState(contentPackage, ContentPackageState.DOWNLOAD_COMPLETE, null);
        }

        @Override
        public void onDownloadFailed(ContentPackage contentPackage, Exception e) {
            // The exception becomes the error argument of onContentPackageStateChanged.
            setState(contentPackage, ContentPackageState.DOWNLOAD_FAILED, e);
        }

        @Override
        public void onPreDownloadCancelled(ContentPackage contentPackage) {
            setState(contentPackage, ContentPackageState.DOWNLOAD_CANCELLED, null);
        }

        @Override
        public void onPostDownloadCancelled(ContentPackage contentPackage, int percentage) {
            // Both kinds of cancel end in DOWNLOAD_CANCELLED; the percentage is not passed on.
            setState(contentPackage, ContentPackageState.DOWNLOAD_CANCELLED, null);
        }
    }

    /** Extracts the downloaded zip bundle into the package folder, then deletes the bundle. */
    private static final class ZipExtractor implements DownloadPostProcessor {

        @Override
        public void postProcess(ContentPackage contentPackage, File folder, DownloadListener listener) throws ExtractionException {
            File bundle = new File(folder, BUNDLE_FILE);
            try {
                long size = 0;
                try (ZipFile zip = new ZipFile(bundle)) {
                    for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                        // Sums the uncompressed sizes. getSize() is -1 when unknown, and max(0, …)
                        // counts those entries as 0.
                        size += Math.max(0, entries.nextElement().getSize());
                    }
                }
                long free = folder.getUsableSpace();
                // The bundle is still on disk at this point, so the free space must hold the
                // extracted files in addition to it.
                if (size > free) {
                    throw new NotEnoughFreeSpaceException(size, free);
                }
                // The trailing separator makes a sibling such as <folder>-x fail the prefix test
                // below.
                String root = folder.getCanonicalPath() + File.separator;
                MeteredInputStream.Listener progress = (percentage, bytesPerSecond, remainingSeconds) ->
                        listener.onPostProcessProgress(contentPackage, percentage, bytesPerSecond, remainingSeconds);
                // Progress is measured on the compressed bytes read from the bundle, against the
                // bundle's file length.
                try (ZipInputStream in = new ZipInputStream(new MeteredInputStream(new FileInputStream(bundle), new Tachometer(bundle.length()), progress))) {
                    for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                        File file = new File(folder, entry.getName());
                        // An entry whose name resolves outside the folder, such as ../x, aborts
                        // the whole extraction.
                        if (!file.getCanonicalPath().startsWith(root)) {
                            throw new ZipException("Entry outside the package: " + entry.getName());
                        }
                        if (entry.isDirectory()) {
                            file.mkdirs();
                            continue;
                        }
                        file.getParentFile().mkdirs();
                        try (OutputStream out = new FileOutputStream(file)) {
                            // copy stops at the end of the current entry, because ZipInputStream
                            // reports -1 there until getNextEntry is called.
                            copy(in, out);
                        }
                    }
                }
            } catch (Exception e) {
                // Every failure, including NotEnoughFreeSpaceException and ZipException, is
                // wrapped. download() then deletes the whole folder.
                throw new ExtractionException(e);
            } finally {
                // Deletes the bundle after success and after failure alike.
                bundle.delete();
            }
        }
    }
}
