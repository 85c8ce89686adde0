/*
 * Contract for adding and removing ActionUrlHandler instances and for handing over URL strings,
 * with or without a parameter map; each handle call returns a boolean.
 */
package com.raltalor.purple.android.app;

import android.support.annotation.Keep;

import java.util.Map;

@Keep
public interface ActionUrlManager {

    void addActionUrlHandler(ActionUrlHandler actionUrlHandler);

    boolean handleActionUrl(String url);

    boolean handleActionUrl(String url, Map<String, String> parameters);

    void removeActionUrlHandler(ActionUrlHandler actionUrlHandler);
}
