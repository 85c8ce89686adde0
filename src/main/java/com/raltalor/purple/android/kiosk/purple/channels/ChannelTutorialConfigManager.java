/*
 * Supplies the channel overview tutorial configuration as a one-item Observable. It prefers an
 * in-memory copy and otherwise reads a JSON file located through the FontLoader, parsing it with
 * the device locale. A successful read fills the cache, and onSaveInstanceState and
 * onRestoreInstanceState carry that cache across instance-state bundles so a recreated screen
 * skips the disk. Read or parse failures are logged, reported and turned into an absent value, so
 * subscribers never receive an error.
 */
package com.raltalor.purple.android.kiosk.purple.channels;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.commons.util.DeviceUtils;
import com.raltalor.purple.android.kiosk.purple.tutorial.TutorialConfig;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import mu.KLogging;

import org.json.JSONException;

public final class ChannelTutorialConfigManager {

    public static final Companion Companion = new Companion();

    private static final String TUTORIAL_CONFIG_FILENAME = "onboarding_channel_overview.json";

    private static final String STATE_TUTORIAL_CONFIG = "state_tutorial_config";

    private final Context context;
    private final FontLoader appResourcesManager;
    private final ErrorReporter errorReporter;

    /**
     * Null means nothing has been loaded yet or the file held no config; either way the next
     * getTutorialConfig reads the disk again.
     */
    private TutorialConfig cachedTutorialConfig;

    public ChannelTutorialConfigManager(Context context, FontLoader appResourcesManager, ErrorReporter errorReporter) {
        this.context = context;
        this.appResourcesManager = appResourcesManager;
        this.errorReporter = errorReporter;
    }

    public final Observable<Optional<TutorialConfig>> getTutorialConfig() {
        // take(1) completes after the cached item, so concat never subscribes to the disk read
        // when a cached copy exists.
        return cachedConfig().concatWith(loadConfigFromDisk()).take(1);
    }

    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_TUTORIAL_CONFIG)) {
            cachedTutorialConfig = savedInstanceState.getParcelable(STATE_TUTORIAL_CONFIG);
        }
    }

    public final void onSaveInstanceState(Bundle outState) {
        if (cachedTutorialConfig != null) {
            // The cast needs TutorialConfig to implement Parcelable; a null cache writes nothing,
            // so a later restore leaves the field as it is.
            outState.putParcelable(STATE_TUTORIAL_CONFIG, (Parcelable) cachedTutorialConfig);
        }
    }

    private Observable<Optional<TutorialConfig>> cachedConfig() {
        TutorialConfig config = cachedTutorialConfig;
        if (config != null) {
            return Observable.just(Optional.of(config));
        }
        return Observable.empty();
    }

    private Observable<Optional<TutorialConfig>> loadConfigFromDisk() {
        return Observable.fromCallable(new Callable<Optional<TutorialConfig>>() {

            @Override
            public Optional<TutorialConfig> call() throws IOException, JSONException {
                // A null file means no config was found; this is logged and yields absent rather
                // than an error.
                File configFile = appResourcesManager.getFontFile(TUTORIAL_CONFIG_FILENAME);
                if (configFile != null) {
                    String jsonString = FilesKt.readText(configFile, Charsets.UTF_8);
                    TutorialConfig parsedConfig = TutorialConfig.parse(jsonString, DeviceUtils.getLocale(context));
                    // A null result from parse also ends up as absent.
                    return Optional.fromNullable(parsedConfig);
                }
                Companion.getLogger().warn("No tutorial config found");
                return Optional.absent();
            }

        }).doOnNext(new Consumer<Optional<TutorialConfig>>() {

            @Override
            public void accept(Optional<TutorialConfig> config) {
                // An absent result sets the cache back to null, so absence is not remembered
                // between calls.
                cachedTutorialConfig = config.orNull();
            }

        }).doOnError(new Consumer<Throwable>() {

            @Override
            public void accept(Throwable error) {
                // Placed before onErrorResumeNext so it sees the failure before it is replaced;
                // the cache stays untouched because doOnNext never ran.
                Companion.getLogger().warn("Error reading the tutorial configuration, not showing any tutorial", error);
                errorReporter.report(new ErrorReporter.ErrorReport(TUTORIAL_CONFIG_FILENAME, error));
            }

        }).onErrorResumeNext(Observable.just(Optional.<TutorialConfig>absent()));
    }

    /**
     * Holds the KLogging logger used by the static calls above; the private constructor leaves the
     * Companion field as the only instance.
     */
    public static final class Companion extends KLogging {

        private Companion() {
        }
    }

}
