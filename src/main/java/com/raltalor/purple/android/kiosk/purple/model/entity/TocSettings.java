/*
 * Holds table-of-contents display settings for one publication: whether page labels are shown and
 * which TocStyle is used. The settings move through ContentValues under page_labels_enabled
 * (stored as 1 or 0), style (the style's string form) and publication_id.
 */
package com.raltalor.purple.android.kiosk.purple.model.entity;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.ValueParser;

public class TocSettings extends BaseRecord {

    /**
     * These defaults apply to instances made with the no-argument constructor: page labels on and
     * the SMALL style.
     */
    private Boolean pageLabelsEnabled = Boolean.TRUE;

    private TocStyle style = TocStyle.SMALL;

    private String publicationId;

    public TocSettings() {
        super();
    }

    public TocSettings(ContentValues values) {
        super();

        // true is passed as the fallback for page_labels_enabled, matching the field default.
        this.pageLabelsEnabled = ValueParser.getBoolean(values,
                "page_labels_enabled", true);
        this.style = TocStyle.fromValue(values.getAsString("style"));
        this.publicationId = values.getAsString("publication_id");
    }

    @Override
    public void toContentValues(ContentValues cv) {
        super.toContentValues(cv);

        cv.put("page_labels_enabled", pageLabelsEnabled ? 1 : 0);
        // style must be non-null here because getStyle() is called on it.
        cv.put("style", style.getStyle());
        cv.put("publication_id", publicationId);
    }

    public boolean isPageLabelsEnabled() {
        return pageLabelsEnabled;
    }

    public void setPageLabelsEnabled(boolean pageLabelsEnabled) {
        this.pageLabelsEnabled = pageLabelsEnabled;
    }

    public TocStyle getStyle() {
        return style;
    }

    public void setStyle(TocStyle style) {
        this.style = style;
    }

    public void setPublicationId(String publicationId) {
        this.publicationId = publicationId;
    }

    /**
     * Compares publicationId, the label flag and style by reference; publicationId must be
     * non-null on this object because it is dereferenced directly, and base-class state is not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TocSettings that = (TocSettings) o;

        if (!publicationId.equals(that.publicationId))
            return false;
        if (pageLabelsEnabled != null ? !pageLabelsEnabled
                .equals(that.pageLabelsEnabled) : that.pageLabelsEnabled != null)
            return false;
        return style == that.style;

    }

    @Override
    public int hashCode() {
        int result = publicationId.hashCode();
        result = 31 * result
                + (pageLabelsEnabled != null ? pageLabelsEnabled.hashCode() : 0);
        result = 31 * result + (style != null ? style.hashCode() : 0);
        return result;
    }
}
