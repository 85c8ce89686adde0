package com.raltalor.purple.android.app;

/**
 * A screen that can describe itself, e.g. for tracking. Null details mean none.
 */
public interface ScreenInfo {

    Details getScreenDetails();

    final class Details {
    }
}
