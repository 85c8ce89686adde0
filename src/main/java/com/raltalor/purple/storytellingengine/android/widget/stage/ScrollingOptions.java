/*
 * Holds one scrolling axis, X or Y, as an immutable value. Two options are equal exactly when
 * their axes match, so instances can be compared or used as map keys.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage;

/** The direction in which a widget's content scrolls. */
public class ScrollingOptions {

    public enum ScrollingDirection { X, Y }

    private final ScrollingDirection scrollingDirection;

    public ScrollingOptions(ScrollingDirection scrollingDirection) {
        this.scrollingDirection = scrollingDirection;
    }

    public ScrollingDirection getScrollingDirection() {
        return scrollingDirection;
    }

    @Override
    public boolean equals(Object o) {
        // Enum constants are singletons, so == compares the axes; two options that both hold null
        // are also equal.
        return o instanceof ScrollingOptions && ((ScrollingOptions) o).scrollingDirection == scrollingDirection;
    }

    @Override
    public int hashCode() {
        // Null maps to 0, so equal options built with a null axis still hash alike.
        return scrollingDirection != null ? scrollingDirection.hashCode() : 0;
    }
}
