/*
 * Pairs the two channel layouts. KioskChannelFragment takes landscape when the configuration
 * orientation is landscape, and portrait otherwise; both are fixed at construction.
 */
package com.raltalor.purple.android.kiosk.purple.channels;

/**
 * The channel layout for portrait and for landscape.
 */
public final class OrientationChannelConfig {

    private final ChannelLayoutConfig portrait;

    private final ChannelLayoutConfig landscape;

    public OrientationChannelConfig(ChannelLayoutConfig portrait, ChannelLayoutConfig landscape) {
        this.portrait = portrait;
        this.landscape = landscape;
    }

    public ChannelLayoutConfig getPortrait() {
        return portrait;
    }

    public ChannelLayoutConfig getLandscape() {
        return landscape;
    }
}
