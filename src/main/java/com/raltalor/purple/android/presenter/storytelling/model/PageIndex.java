/*
 * Immutable holder of a single int index, read only through getIndex.
 */
package com.raltalor.purple.android.presenter.storytelling.model;

public class PageIndex {
    private final int index;

    public PageIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
