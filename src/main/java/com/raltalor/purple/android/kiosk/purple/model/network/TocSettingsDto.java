/*
 * Maps a tocSettings element of XML to a page-labels flag and a TocStyle, with value equality over
 * both. The public constructor serves the parser, which then sets fields from whatever attributes
 * are present. The protected constructor builds preset values, such as the default PublicationDto
 * starts with.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import com.raltalor.purple.android.kiosk.purple.model.TocStyle;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "tocSettings", strict = false)
public class TocSettingsDto {

    public static final String TOC_PAGE_LABELS_ENABLED = "pageLabelsEnabled";

    public static final String TOC_STYLE = "style";

    /**
     * Both attributes are optional, so a parsed element missing them gives false and a null style.
     */
    @Attribute(name = TOC_PAGE_LABELS_ENABLED, required = false)
    protected boolean mTocPageLabelsEnabled;

    @Attribute(name = TOC_STYLE, required = false)
    protected TocStyle mTocStyle;

    /**
     * Needed by the parser, which creates the object before filling its fields.
     */
    public TocSettingsDto() {
    }

    /**
     * Sets both values at once for defaults built in code.
     */
    protected TocSettingsDto(boolean tocPageLabelsEnabled, TocStyle tocStyle) {
        mTocPageLabelsEnabled = tocPageLabelsEnabled;
        mTocStyle = tocStyle;
    }

    public boolean isTocPageLabelsEnabled() {
        return mTocPageLabelsEnabled;
    }

    public void setTocPageLabelsEnabled(boolean tocPageLabelsEnabled) {
        mTocPageLabelsEnabled = tocPageLabelsEnabled;
    }

    public TocStyle getTocStyle() {
        return mTocStyle;
    }

    public void setTocStyle(TocStyle tocStyle) {
        mTocStyle = tocStyle;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        TocSettingsDto that = (TocSettingsDto) object;

        if (mTocPageLabelsEnabled != that.mTocPageLabelsEnabled) {
            return false;
        }
        // Styles are compared by identity.
        return mTocStyle == that.mTocStyle;
    }

    @Override
    public int hashCode() {
        int result = mTocPageLabelsEnabled ? 1 : 0;
        result = 31 * result + (mTocStyle != null ? mTocStyle.hashCode() : 0);
        return result;
    }

}
