package com.raltalor.purple.android.app;

import android.net.Uri;
import android.support.annotation.Keep;

import com.raltalor.purple.android.commons.action.ActionHandler;

@Keep
public interface ActionUrlHandler extends ActionHandler {

    boolean handleActionUrl(Uri uri);

    boolean handleActionUrl(ActionUrl actionUrl);
}
