package com.raltalor.purple.android.kiosk.purple.channel;

/**
 * State of the channel screen that its issue fragments are created with.
 */
public class ChannelInfo {
}
