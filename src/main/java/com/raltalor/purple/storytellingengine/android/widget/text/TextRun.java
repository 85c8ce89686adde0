package com.raltalor.purple.storytellingengine.android.widget.text;

/** A span of a text frame's text that can be addressed by id. */
public class TextRun {

    private final String id;

    public TextRun(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextRun && id.equals(((TextRun) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
