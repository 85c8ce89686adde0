package com.raltalor.purple.android.commons.actionurl;

/**
 * Second step of reading an action URL: escapes the spaces a hand-written URL may hold, so it
 * parses as one URI, e.g. "purple://app/a b" gives "purple://app/a%20b".
 */
public final class ActionUrlFormatter {

    private ActionUrlFormatter() {
    }

    public static String format(String url) {
        return url.replace(" ", "%20");
    }
}
