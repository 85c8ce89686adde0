package com.raltalor.purple.storytellingengine.android.fit;

/** Channel articles always fill the view's width. */
public class ChannelContentFitStrategy implements ContentFitStrategy {

    @Override
    public float getScale(int viewWidth, int viewHeight, int pageWidth, int pageHeight) {
        return pageWidth > 0 ? (float) viewWidth / pageWidth : 1f;
    }
}
