package com.raltalor.purple.storytellingengine.android.widget.action;

/** Jumps to a page of the bundle, by id or by index. */
public class JumpToPageEvent extends StorytellingAction {

    private final String pageId;
    private final int index;

    public JumpToPageEvent(String pageId) {
        this(pageId, -1);
    }

    public JumpToPageEvent(String pageId, int index) {
        this.pageId = pageId;
        this.index = index;
        name = pageId;
    }

    public String getPageId() {
        return pageId;
    }

    public int getIndex() {
        return index;
    }
}
