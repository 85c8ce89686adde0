package com.raltalor.purple.android.commons.actionurl;

/**
 * First step of reading an action URL: drops the white space around it, e.g. from menu XML.
 */
public final class ActionUrlConverter {

    private ActionUrlConverter() {
    }

    public static String convert(String url) {
        return url.trim();
    }
}
