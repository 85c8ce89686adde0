package com.raltalor.purple.storytellingengine.android.widget;

/** The page size the widget bounds were authored for. */
public class ReferenceSize {

    private final int width;
    private final int height;

    public ReferenceSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
