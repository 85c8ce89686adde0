package com.raltalor.purple.storytellingengine.android.fit;

/** How a page of a given size is scaled into the view. */
public interface ContentFitStrategy {

    float getScale(int viewWidth, int viewHeight, int pageWidth, int pageHeight);
}
