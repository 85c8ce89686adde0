/*
 * Wraps a Firebase RemoteMessage as the app's PushMessage, keeping only the sender and the data
 * map; create is the only way to build one because the constructor is private.
 */
package com.raltalor.purple.android.app.purple.push;

import java.util.Collections;
import java.util.Map;

import com.google.firebase.messaging.RemoteMessage;
import com.raltalor.purple.android.app.push.PushMessage;

public class FcmPushMessage implements PushMessage {

    public static PushMessage create(RemoteMessage remoteMessage) {
        return new FcmPushMessage(remoteMessage.getFrom(), remoteMessage.getData());
    }

    private final String from;

    private final Map<String, String> data;

    private FcmPushMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    @Override
    public String getFrom() {
        return from;
    }

    @Override
    public Map<String, String> getData() {
        // Callers get a read-only view over the stored map, so they cannot change the message's
        // data through it.
        return Collections.unmodifiableMap(data);
    }

    @Override
    public String toString() {
        return String.format("FcmPushMessage{mFrom='%s', mData=%s}", from, data);
    }
}
