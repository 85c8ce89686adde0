/*
 * Immutable set of table-of-contents display switches plus a TocStyle, read by TocAdapter to
 * choose layouts and by TocViewHolder to decide which parts of a row are shown. In both, the LARGE
 * style only takes effect when thumbnails are also on.
 */
package com.raltalor.purple.android.presenter.storytelling.toc;

import com.raltalor.purple.android.kiosk.purple.model.TocStyle;

public class TocOptions {

    private final boolean tocEnabled;
    private final boolean pageNumbers;
    private final boolean thumbnails;
    private final boolean titles;
    private final TocStyle style;

    public TocOptions(boolean tocEnabled, boolean pageNumbers, boolean thumbnails, boolean titles, TocStyle style) {
        this.tocEnabled = tocEnabled;
        this.pageNumbers = pageNumbers;
        this.thumbnails = thumbnails;
        this.titles = titles;
        this.style = style;
    }

    public boolean isTocEnabled() {
        return tocEnabled;
    }

    public boolean isShowPageNumbers() {
        return pageNumbers;
    }

    public boolean isShowThumbnails() {
        return thumbnails;
    }

    public boolean isShowTitles() {
        return titles;
    }

    public TocStyle getStyle() {
        return style;
    }
}
