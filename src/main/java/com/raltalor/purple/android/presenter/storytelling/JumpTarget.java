/*
 * Immutable pair of an element id and a JumpToElementAlignment, built only through create so that
 * every instance has a non-empty id.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.widget.stage.JumpToElementAlignment;

public class JumpTarget {

    private final String elementId;
    private final JumpToElementAlignment alignment;

    /**
     * A null or empty id yields null rather than an exception, so callers must check the result;
     * the alignment is not checked.
     */
    public static JumpTarget create(String elementId, JumpToElementAlignment alignment) {
        if (TextUtils.isEmpty(elementId)) {
            return null;
        }
        return new JumpTarget(elementId, alignment);
    }

    private JumpTarget(String elementId, JumpToElementAlignment alignment) {
        this.elementId = elementId;
        this.alignment = alignment;
    }

    public String getElementId() {
        return elementId;
    }

    public JumpToElementAlignment getAlignment() {
        return alignment;
    }
}
