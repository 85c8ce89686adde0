package com.raltalor.purple.android.app.push;

import java.util.Map;

/**
 * A received push message: its sender and its data.
 */
public interface PushMessage {

    String getFrom();

    Map<String, String> getData();
}
