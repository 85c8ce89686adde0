/*
 * Holds a frame's markup text, starting as the empty string; equality and hash follow the text
 * alone.
 */
package com.raltalor.purple.storytellingengine.android.widget.text;

/** The marked-up text of a text frame. */
public class TextContent {

    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        // setText must not be given null, since equals and hashCode dereference the text.
        return o instanceof TextContent && text.equals(((TextContent) o).text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
