/*
 * Holds the channel layout settings for one orientation: grid mode, page arrows and indicators,
 * and for both the top teaser and normal teasers the thumbnail kind, gradient and title and
 * headline fonts. Each constructor first assigns the same phone-portrait defaults. The public
 * constructor then adjusts them for device class and orientation, and readJson lets any key in a
 * JSON section override the current value. fromJson builds the portrait and landscape instances
 * this way and pairs them in an OrientationChannelConfig. Instances are Parcelable so the pair can
 * be kept in a Bundle, and writeToParcel and the Parcel constructor must use the same field order.
 */
package com.raltalor.purple.android.kiosk.purple.channels;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalor.purple.android.app.errors.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelLayoutConfig implements Parcelable {

	private static final Logger logger = LoggerFactory.getLogger(ChannelLayoutConfig.class);

	/**
	 * Parcelable creator. It rebuilds instances through the Parcel constructor, for example when
	 * ChannelConfigManager restores saved state.
	 */
	public static final Parcelable.Creator<ChannelLayoutConfig> CREATOR = new Parcelable.Creator<ChannelLayoutConfig>() {
		@Override
		public ChannelLayoutConfig createFromParcel(Parcel source) {
			return new ChannelLayoutConfig(source);
		}

		@Override
		public ChannelLayoutConfig[] newArray(int size) {
			return new ChannelLayoutConfig[size];
		}
	};

	public boolean multiColumn;
	public int teaserWidth;
	public int teaserHeight;
	public boolean pageArrowsEnabled;
	public boolean pageIndicatorsEnabled;
	public String pageIndicatorAlignment;
	public String teaserThumbnailKind;
	public float teaserGradientHeight;
	public float teaserGradientAlphaStart;
	public float teaserGradientAlphaEnd;
	public String teaserTitleFont;
	public int teaserTitleFontSize;
	public int teaserTitleMaxLines;
	public String teaserHeadlineFont;
	public int teaserHeadlineFontSize;
	public int teaserHeadlineMaxLines;
	public float topTeaserFactorY;
	public int topTeaserSpanX;
	public int topTeaserSpanY;
	public String topTeaserThumbnailKind;
	public float topTeaserGradientHeight;
	public float topTeaserGradientAlphaStart;
	public float topTeaserGradientAlphaEnd;
	public String topTeaserTitleFont;
	public int topTeaserTitleFontSize;
	public int topTeaserTitleMaxLines;
	public String topTeaserHeadlineFont;
	public int topTeaserHeadlineFontSize;
	public int topTeaserHeadlineMaxLines;

	/**
	 * These defaults match the phone-portrait case of the public constructor, except for page
	 * arrows and indicators, which that constructor sets from the device class.
	 */
	protected ChannelLayoutConfig() {
		this.multiColumn = false;
		this.teaserWidth = 256;
		this.teaserHeight = 144;
		this.pageArrowsEnabled = false;
		this.pageIndicatorsEnabled = true;
		this.pageIndicatorAlignment = "center";
		this.topTeaserFactorY = 1.5f;
		this.topTeaserSpanX = 2;
		this.topTeaserSpanY = 2;
		this.topTeaserThumbnailKind = "phone_portrait_top";
		this.topTeaserGradientHeight = 0.6f;
		this.topTeaserGradientAlphaStart = 1f;
		this.topTeaserGradientAlphaEnd = 0f;
		this.topTeaserTitleFont = "Roboto-Bold";
		this.topTeaserTitleFontSize = 28;
		this.topTeaserTitleMaxLines = 3;
		this.topTeaserHeadlineFont = "Roboto-Regular";
		this.topTeaserHeadlineFontSize = 23;
		this.topTeaserHeadlineMaxLines = 1;
		this.teaserThumbnailKind = "phone_portrait_normal";
		this.teaserGradientHeight = 0.6f;
		this.teaserGradientAlphaStart = 1f;
		this.teaserGradientAlphaEnd = 0f;
		this.teaserTitleFont = "Roboto-Bold";
		this.teaserTitleFontSize = 17;
		this.teaserTitleMaxLines = 3;
		this.teaserHeadlineFont = "Roboto-Regular";
		this.teaserHeadlineFontSize = 14;
		this.teaserHeadlineMaxLines = 1;
	}

	/**
	 * The defaults are assigned and then overwritten by the reads below, so every field ends up
	 * taken from the parcel.
	 */
	protected ChannelLayoutConfig(Parcel in) {
		this.multiColumn = false;
		this.teaserWidth = 256;
		this.teaserHeight = 144;
		this.pageArrowsEnabled = false;
		this.pageIndicatorsEnabled = true;
		this.pageIndicatorAlignment = "center";
		this.topTeaserFactorY = 1.5f;
		this.topTeaserSpanX = 2;
		this.topTeaserSpanY = 2;
		this.topTeaserThumbnailKind = "phone_portrait_top";
		this.topTeaserGradientHeight = 0.6f;
		this.topTeaserGradientAlphaStart = 1f;
		this.topTeaserGradientAlphaEnd = 0f;
		this.topTeaserTitleFont = "Roboto-Bold";
		this.topTeaserTitleFontSize = 28;
		this.topTeaserTitleMaxLines = 3;
		this.topTeaserHeadlineFont = "Roboto-Regular";
		this.topTeaserHeadlineFontSize = 23;
		this.topTeaserHeadlineMaxLines = 1;
		this.teaserThumbnailKind = "phone_portrait_normal";
		this.teaserGradientHeight = 0.6f;
		this.teaserGradientAlphaStart = 1f;
		this.teaserGradientAlphaEnd = 0f;
		this.teaserTitleFont = "Roboto-Bold";
		this.teaserTitleFontSize = 17;
		this.teaserTitleMaxLines = 3;
		this.teaserHeadlineFont = "Roboto-Regular";
		this.teaserHeadlineFontSize = 14;
		this.teaserHeadlineMaxLines = 1;
		// Reads must follow writeToParcel exactly: the same order and the same primitive types.
		// Booleans come back from bytes as non-zero, so 1 becomes true. Adding or reordering a
		// field in one method and not the other shifts every later value.
		this.multiColumn = in.readByte() != 0;
		this.teaserWidth = in.readInt();
		this.teaserHeight = in.readInt();
		this.pageArrowsEnabled = in.readByte() != 0;
		this.pageIndicatorsEnabled = in.readByte() != 0;
		this.pageIndicatorAlignment = in.readString();
		this.topTeaserFactorY = in.readFloat();
		this.topTeaserSpanX = in.readInt();
		this.topTeaserSpanY = in.readInt();
		this.topTeaserThumbnailKind = in.readString();
		this.topTeaserGradientHeight = in.readFloat();
		this.topTeaserGradientAlphaStart = in.readFloat();
		this.topTeaserGradientAlphaEnd = in.readFloat();
		this.topTeaserTitleFont = in.readString();
		this.topTeaserTitleFontSize = in.readInt();
		this.topTeaserTitleMaxLines = in.readInt();
		this.topTeaserHeadlineFont = in.readString();
		this.topTeaserHeadlineFontSize = in.readInt();
		this.topTeaserHeadlineMaxLines = in.readInt();
		this.teaserThumbnailKind = in.readString();
		this.teaserGradientHeight = in.readFloat();
		this.teaserGradientAlphaStart = in.readFloat();
		this.teaserGradientAlphaEnd = in.readFloat();
		this.teaserTitleFont = in.readString();
		this.teaserTitleFontSize = in.readInt();
		this.teaserTitleMaxLines = in.readInt();
		this.teaserHeadlineFont = in.readString();
		this.teaserHeadlineFontSize = in.readInt();
		this.teaserHeadlineMaxLines = in.readInt();
	}

	/**
	 * Device-specific defaults. Tablets in both orientations and phones in landscape use multiple
	 * columns, while phone portrait uses a single column. Thumbnail kinds are named after device
	 * and orientation. For example, isTablet=true and isLandscape=true gives multiColumn true,
	 * tablet_landscape_normal and tablet_landscape_top, page arrows on and page indicators off.
	 */
	public ChannelLayoutConfig(boolean isTablet, boolean isLandscape) {
		this.multiColumn = false;
		this.teaserWidth = 256;
		this.teaserHeight = 144;
		this.pageArrowsEnabled = false;
		this.pageIndicatorsEnabled = true;
		this.pageIndicatorAlignment = "center";
		this.topTeaserFactorY = 1.5f;
		this.topTeaserSpanX = 2;
		this.topTeaserSpanY = 2;
		this.topTeaserThumbnailKind = "phone_portrait_top";
		this.topTeaserGradientHeight = 0.6f;
		this.topTeaserGradientAlphaStart = 1f;
		this.topTeaserGradientAlphaEnd = 0f;
		this.topTeaserTitleFont = "Roboto-Bold";
		this.topTeaserTitleFontSize = 28;
		this.topTeaserTitleMaxLines = 3;
		this.topTeaserHeadlineFont = "Roboto-Regular";
		this.topTeaserHeadlineFontSize = 23;
		this.topTeaserHeadlineMaxLines = 1;
		this.teaserThumbnailKind = "phone_portrait_normal";
		this.teaserGradientHeight = 0.6f;
		this.teaserGradientAlphaStart = 1f;
		this.teaserGradientAlphaEnd = 0f;
		this.teaserTitleFont = "Roboto-Bold";
		this.teaserTitleFontSize = 17;
		this.teaserTitleMaxLines = 3;
		this.teaserHeadlineFont = "Roboto-Regular";
		this.teaserHeadlineFontSize = 14;
		this.teaserHeadlineMaxLines = 1;
		if (isTablet) {
			// tablet portrait
			if (!isLandscape) {
				this.multiColumn = true;
				this.topTeaserSpanX = 2;
				this.topTeaserSpanY = 2;
				this.teaserThumbnailKind = "tablet_portrait_normal";
				this.topTeaserThumbnailKind = "tablet_portrait_top";
			} else {
				// tablet landscape
				this.multiColumn = true;
				this.topTeaserSpanX = 2;
				this.topTeaserSpanY = 2;
				this.teaserThumbnailKind = "tablet_landscape_normal";
				this.topTeaserThumbnailKind = "tablet_landscape_top";
			}
		} else {
			// phone portrait
			if (!isLandscape) {
				this.multiColumn = false;
				this.topTeaserFactorY = 1.5f;
				this.teaserThumbnailKind = "phone_portrait_normal";
				this.topTeaserThumbnailKind = "phone_portrait_top";
			} else {
				// phone landscape
				this.multiColumn = true;
				this.topTeaserSpanX = 2;
				this.topTeaserSpanY = 2;
				this.teaserThumbnailKind = "phone_landscape_normal";
				this.topTeaserThumbnailKind = "phone_landscape_top";
			}
		}
		// These two lines run after all four branches, so arrows show on tablets and indicators on
		// phones, whatever the orientation.
		this.pageArrowsEnabled = isTablet;
		this.pageIndicatorsEnabled = !isTablet;
	}

	/**
	 * Both configs start from the device defaults, so a missing section or key keeps the default
	 * value. Only the new JSONObject call can throw here, because the opt lookups return null or a
	 * fallback. Malformed text therefore yields the unmodified defaults, along with a log entry
	 * and an error report. The method never returns null.
	 */
	public static OrientationChannelConfig fromJson(String json, boolean isTablet, ErrorReporter errorReporter) {
		final ChannelLayoutConfig channelLayoutConfigPortrait = new ChannelLayoutConfig(isTablet, false);
		final ChannelLayoutConfig channelLayoutConfigLandscape = new ChannelLayoutConfig(isTablet, true);
		try {
			final JSONObject rootObject = new JSONObject(json);
			// The expected shape is {"phone": {"portrait": {...}, "landscape": {...}}, "tablet":
			// {...}}. Only the section for the current device class is read.
			final JSONObject configKeyObject = rootObject.optJSONObject(isTablet ? "tablet" : "phone");
			if (configKeyObject != null) {
				final JSONObject portraitKeyObject = configKeyObject.optJSONObject("portrait");
				if (portraitKeyObject != null) {
					channelLayoutConfigPortrait.readJson(portraitKeyObject);
				}
				final JSONObject landscapeKeyObject = configKeyObject.optJSONObject("landscape");
				if (landscapeKeyObject != null) {
					channelLayoutConfigLandscape.readJson(landscapeKeyObject);
				}
			}
		} catch (final JSONException e) {
			logger.warn("Error reading the channel configuration, using default values.", e);
			errorReporter.report(new ErrorReporter.ErrorReport(ChannelConfigManager.CHANNEL_CONFIGS_FILENAME, e));
		}
		return new OrientationChannelConfig(channelLayoutConfigPortrait, channelLayoutConfigLandscape);
	}

	/**
	 * Gives the same pair that fromJson gives for JSON with no matching section, without any
	 * parsing or error reporting.
	 */
	public static OrientationChannelConfig createDefaults(boolean isTablet) {
		final ChannelLayoutConfig channelLayoutConfigPortrait = new ChannelLayoutConfig(isTablet, false);
		final ChannelLayoutConfig channelLayoutConfigLandscape = new ChannelLayoutConfig(isTablet, true);
		return new OrientationChannelConfig(channelLayoutConfigPortrait, channelLayoutConfigLandscape);
	}

	/**
	 * Overlays the values found in one orientation object onto this instance. Every key is
	 * optional and falls back to the current field value. For example, {"teaserWidth": 300}
	 * changes only teaserWidth. Top-level keys cover grid and paging. Teaser styles sit under
	 * "types" in "topTeaser" and "teaser", each with optional "gradient", "title" and "headline"
	 * objects.
	 */
	private void readJson(JSONObject jsonObject) {
		this.multiColumn = jsonObject.optBoolean("multiColumn", this.multiColumn);
		this.teaserWidth = jsonObject.optInt("teaserWidth", this.teaserWidth);
		this.teaserHeight = jsonObject.optInt("teaserHeight", this.teaserHeight);
		this.pageArrowsEnabled = jsonObject.optBoolean("pageArrowsEnabled", this.pageArrowsEnabled);
		this.pageIndicatorsEnabled = jsonObject.optBoolean("pageIndicatorsEnabled", this.pageIndicatorsEnabled);
		this.pageIndicatorAlignment = jsonObject.optString("pageIndicatorAlignment", this.pageIndicatorAlignment);
		final JSONObject typesObject = jsonObject.optJSONObject("types");
		if (typesObject != null) {
			final JSONObject topTeaserObject = typesObject.optJSONObject("topTeaser");
			if (topTeaserObject != null) {
				// optDouble returns a double, which is narrowed to the float field. For example,
				// 1.75 stays 1.75f.
				this.topTeaserFactorY = (float) topTeaserObject.optDouble("factorY", this.topTeaserFactorY);
				this.topTeaserSpanX = topTeaserObject.optInt("spanX", this.topTeaserSpanX);
				this.topTeaserSpanY = topTeaserObject.optInt("spanY", this.topTeaserSpanY);
				this.topTeaserThumbnailKind = topTeaserObject.optString("thumbnailKind", this.topTeaserThumbnailKind);
				final JSONObject topTeaserGradientObject = topTeaserObject.optJSONObject("gradient");
				if (topTeaserGradientObject != null) {
					this.topTeaserGradientHeight = (float) topTeaserGradientObject.optDouble("height", this.topTeaserGradientHeight);
					this.topTeaserGradientAlphaStart = (float) topTeaserGradientObject.optDouble("alphaStart", this.topTeaserGradientAlphaStart);
					this.topTeaserGradientAlphaEnd = (float) topTeaserGradientObject.optDouble("alphaEnd", this.topTeaserGradientAlphaEnd);
				}
				final JSONObject topTeaserTitleObject = topTeaserObject.optJSONObject("title");
				if (topTeaserTitleObject != null) {
					this.topTeaserTitleFont = topTeaserTitleObject.optString("font", this.topTeaserTitleFont);
					this.topTeaserTitleFontSize = topTeaserTitleObject.optInt("fontSize", this.topTeaserTitleFontSize);
					this.topTeaserTitleMaxLines = topTeaserTitleObject.optInt("maxLines", this.topTeaserTitleMaxLines);
				}
				final JSONObject topTeaserHeadlineObject = topTeaserObject.optJSONObject("headline");
				if (topTeaserHeadlineObject != null) {
					this.topTeaserHeadlineFont = topTeaserHeadlineObject.optString("font", this.topTeaserHeadlineFont);
					this.topTeaserHeadlineFontSize = topTeaserHeadlineObject.optInt("fontSize", this.topTeaserHeadlineFontSize);
					this.topTeaserHeadlineMaxLines = topTeaserHeadlineObject.optInt("maxLines", this.topTeaserHeadlineMaxLines);
				}
			}
			// The normal teaser section has no factorY or span keys. Its size comes from the
			// top-level teaserWidth and teaserHeight instead.
			final JSONObject teaserObject = typesObject.optJSONObject("teaser");
			if (teaserObject != null) {
				this.teaserThumbnailKind = teaserObject.optString("thumbnailKind", this.teaserThumbnailKind);
				final JSONObject teaserGradientObject = teaserObject.optJSONObject("gradient");
				if (teaserGradientObject != null) {
					this.teaserGradientHeight = (float) teaserGradientObject.optDouble("height", this.teaserGradientHeight);
					this.teaserGradientAlphaStart = (float) teaserGradientObject.optDouble("alphaStart", this.teaserGradientAlphaStart);
					this.teaserGradientAlphaEnd = (float) teaserGradientObject.optDouble("alphaEnd", this.teaserGradientAlphaEnd);
				}
				final JSONObject teaserTitleObject = teaserObject.optJSONObject("title");
				if (teaserTitleObject != null) {
					this.teaserTitleFont = teaserTitleObject.optString("font", this.teaserTitleFont);
					this.teaserTitleFontSize = teaserTitleObject.optInt("fontSize", this.teaserTitleFontSize);
					this.teaserTitleMaxLines = teaserTitleObject.optInt("maxLines", this.teaserTitleMaxLines);
				}
				final JSONObject teaserHeadlineObject = teaserObject.optJSONObject("headline");
				if (teaserHeadlineObject != null) {
					this.teaserHeadlineFont = teaserHeadlineObject.optString("font", this.teaserHeadlineFont);
					this.teaserHeadlineFontSize = teaserHeadlineObject.optInt("fontSize", this.teaserHeadlineFontSize);
					this.teaserHeadlineMaxLines = teaserHeadlineObject.optInt("maxLines", this.teaserHeadlineMaxLines);
				}
			}
		}
	}

	@Override
	public int describeContents() {
		// Zero flags mean the parcel contains no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans are written as single bytes, 1 or 0, and the Parcel constructor reads them back
		// with != 0.
		dest.writeByte(this.multiColumn ? (byte) 1 : (byte) 0);
		dest.writeInt(this.teaserWidth);
		dest.writeInt(this.teaserHeight);
		dest.writeByte(this.pageArrowsEnabled ? (byte) 1 : (byte) 0);
		dest.writeByte(this.pageIndicatorsEnabled ? (byte) 1 : (byte) 0);
		dest.writeString(this.pageIndicatorAlignment);
		dest.writeFloat(this.topTeaserFactorY);
		dest.writeInt(this.topTeaserSpanX);
		dest.writeInt(this.topTeaserSpanY);
		dest.writeString(this.topTeaserThumbnailKind);
		dest.writeFloat(this.topTeaserGradientHeight);
		dest.writeFloat(this.topTeaserGradientAlphaStart);
		dest.writeFloat(this.topTeaserGradientAlphaEnd);
		dest.writeString(this.topTeaserTitleFont);
		dest.writeInt(this.topTeaserTitleFontSize);
		dest.writeInt(this.topTeaserTitleMaxLines);
		dest.writeString(this.topTeaserHeadlineFont);
		dest.writeInt(this.topTeaserHeadlineFontSize);
		dest.writeInt(this.topTeaserHeadlineMaxLines);
		dest.writeString(this.teaserThumbnailKind);
		dest.writeFloat(this.teaserGradientHeight);
		dest.writeFloat(this.teaserGradientAlphaStart);
		dest.writeFloat(this.teaserGradientAlphaEnd);
		dest.writeString(this.teaserTitleFont);
		dest.writeInt(this.teaserTitleFontSize);
		dest.writeInt(this.teaserTitleMaxLines);
		dest.writeString(this.teaserHeadlineFont);
		dest.writeInt(this.teaserHeadlineFontSize);
		dest.writeInt(this.teaserHeadlineMaxLines);
	}
}
