/*
 * Converts Android ConnectivityManager network type integers into a small enum, with OTHER for
 * anything unmatched.
 */
package com.raltalor.purple.android.commons.connectivity;

import android.net.ConnectivityManager;

public enum NetworkType {
    TYPE_BLUETOOTH,
    TYPE_ETHERNET,
    TYPE_MOBILE,
    TYPE_WIFI,
    TYPE_WIMAX,
    OTHER;

    /**
     * Holds the mapping logic; the static fromValue delegates to this single instance.
     */
    public static final Companion Companion = new Companion();

    public static final NetworkType fromValue(final int value) {
        return Companion.fromValue(value);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Maps a {@link ConnectivityManager} network type constant to a {@link NetworkType}.
         */
        public final NetworkType fromValue(final int value) {
            // Each listed constant maps to the enum value of the same name; any other integer,
            // such as -1, falls to OTHER.
            switch (value) {
                case ConnectivityManager.TYPE_BLUETOOTH:
                    return TYPE_BLUETOOTH;
                case ConnectivityManager.TYPE_ETHERNET:
                    return TYPE_ETHERNET;
                case ConnectivityManager.TYPE_MOBILE:
                    return TYPE_MOBILE;
                case ConnectivityManager.TYPE_WIFI:
                    return TYPE_WIFI;
                case ConnectivityManager.TYPE_WIMAX:
                    return TYPE_WIMAX;
                default:
                    return OTHER;
            }
        }
    }
}
