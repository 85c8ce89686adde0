/*
 * Supplies the portrait and landscape channel layout configs as one pair and caches that pair.
 * getChannelConfig emits the cached pair if one exists. Otherwise it reads channel_configs.json
 * through the FontLoader's getFontFile lookup, parses it with ChannelLayoutConfig.fromJson for the
 * current device class, and caches the result. A failed load is reported and replaced by built-in
 * defaults, so subscribers get one value instead of an error. The save and restore methods carry
 * the cached pair across recreation as two parcelables.
 */
package com.raltalor.purple.android.kiosk.purple.channels;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.commons.util.DeviceUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.concurrent.Callable;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import mu.KLogging;

@SuppressWarnings("unused")
public final class ChannelConfigManager {

	public static final Companion Companion = new Companion();

	private static final String STATE_CONFIG_PORTRAIT = "state_config_portrait";

	private static final String STATE_CONFIG_LANDSCAPE = "state_config_landscape";

	static final String CHANNEL_CONFIGS_FILENAME = "channel_configs.json";

	private final Context context;

	private final FontLoader appResourcesManager;

	private final ErrorReporter errorReporter;

	private OrientationChannelConfig configPair;

	/**
	 * Creates the channel config manager.
	 *
	 * @param context             The context used to load resources
	 * @param appResourcesManager The app resources manager instance
	 * @param errorReporter       Reports errors while loading the configuration
	 */
	public ChannelConfigManager(@NonNull  final Context context,
	                            @NonNull  final FontLoader appResourcesManager,
	                            @NonNull  final ErrorReporter errorReporter) {
		this.context = context;
		this.appResourcesManager = appResourcesManager;
		this.errorReporter = errorReporter;
	}

	/**
	 * Returns an {@link Observable} that emits the channel configuration.
	 *
	 * @return The {@link Observable} that emits the config
	 */
	@NonNull
	public Observable<OrientationChannelConfig> getChannelConfig() {
		// concatWith subscribes to the disk source only after the cache source completes. take(1)
		// ends the stream after the first item, so when a cached pair exists the file is never
		// read.
		return cachedConfig().concatWith(loadConfigFromDisk())
				.take(1);
	}

	/**
	 * Restores the config state
	 *
	 * @param savedInstanceState The state bundle
	 */
	public void onRestoreInstanceState(@Nullable final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			final boolean containsPortrait = savedInstanceState.containsKey(STATE_CONFIG_PORTRAIT);
			final boolean containsLandscape = savedInstanceState.containsKey(STATE_CONFIG_LANDSCAPE);
			// The cache is restored only when both orientations were saved. Otherwise configPair
			// keeps its current value.
			if (containsPortrait && containsLandscape) {
				final ChannelLayoutConfig configPortrait = savedInstanceState.getParcelable(STATE_CONFIG_PORTRAIT);
				final ChannelLayoutConfig configLandscape = savedInstanceState.getParcelable(STATE_CONFIG_LANDSCAPE);
				configPair = new OrientationChannelConfig(configPortrait, configLandscape);
			}
		}
	}

	/**
	 * Saves the config state
	 *
	 * @param outState The state bundle
	 */
	public void onSaveInstanceState(@NonNull final Bundle outState) {
		if (configPair != null) {
			outState.putParcelable(STATE_CONFIG_PORTRAIT, configPair.getPortrait());
			outState.putParcelable(STATE_CONFIG_LANDSCAPE, configPair.getLandscape());
		}
	}

	private Observable<OrientationChannelConfig> cachedConfig() {
		// configPair is read when this method is called, not at subscription. A subscription made
		// later still emits the pair that was present at assembly time.
		return (configPair != null ? Observable.just(configPair) : Observable.<OrientationChannelConfig>empty());
	}

	private Observable<OrientationChannelConfig> loadConfigFromDisk() {
		// The device class is found once, on the calling thread, and the callable and fallback
		// below both use it.
		final boolean isTablet = DeviceUtils.isTablet(context);
		return Observable.fromCallable(new Callable<OrientationChannelConfig>() {
			@Override
			public OrientationChannelConfig call() throws Exception {
				try {
					// A null file, null text or null parse result each fall through to
					// createDefaults. Only a thrown exception takes the error path.
					final File file = appResourcesManager.getFontFile(CHANNEL_CONFIGS_FILENAME);
					if (file != null) {
						final String json = FilesKt.readText(file, Charsets.UTF_8);
						if (json != null) {
							final OrientationChannelConfig config = ChannelLayoutConfig.fromJson(json, isTablet, errorReporter);
							if (config != null) {
								return config;
							}
						}
					}
					return ChannelLayoutConfig.createDefaults(isTablet);
				} catch (final Exception e) {
					Companion.getLogger().warn("Error loading config file: {}", e.getMessage());
					// The exception is rethrown so fromCallable emits it as an error, which the
					// report and fallback stages below handle.
					throw e;
				}
			}
		}).doOnNext(new Consumer<OrientationChannelConfig>() {
			@Override
			public void accept(OrientationChannelConfig config) {
				// Only a successful load is cached. The fallback from onErrorReturn is added
				// downstream of this stage, so a failed load is retried on the next call.
				ChannelConfigManager.this.configPair = config;
			}
		}).doOnError(new Consumer<Throwable>() {
			@Override
			public void accept(Throwable e) {
				errorReporter.report(new ErrorReporter.ErrorReport(CHANNEL_CONFIGS_FILENAME, e));
			}
		}).onErrorReturn(new Function<Throwable, OrientationChannelConfig>() {
			@Override
			public OrientationChannelConfig apply(Throwable it) {
				// Builds the same pair that createDefaults would, from the device class alone.
				return new OrientationChannelConfig(new ChannelLayoutConfig(isTablet, false), new ChannelLayoutConfig(isTablet, true));
			}
		});
	}

	/**
	 * Supplies the logger used in loadConfigFromDisk through KLogging's getLogger.
	 */
	public static final class Companion extends KLogging {

		private Companion() {
		}
	}

}
