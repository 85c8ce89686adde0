package com.raltalor.purple.storytellingengine.android.widget.stage;

/** Where a jumped-to element ends up in the viewport. */
public enum JumpToElementAlignment {
    TOP, CENTER, BOTTOM;

    /** Reads an "align" value; anything unknown or missing aligns to the top. */
    public static JumpToElementAlignment parse(String value) {
        if (value != null) {
            for (JumpToElementAlignment alignment : values()) {
                if (alignment.name().equalsIgnoreCase(value)) {
                    return alignment;
                }
            }
        }
        return TOP;
    }
}
