/*
 * Turns Base64 text back into a Bundle by decoding it to bytes, loading them into a pooled Parcel
 * and reading the Bundle from the start.
 */
package com.raltalor.purple.android.commons.util;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

public final class Utils {

    private Utils() {
    }

    /**
     * Reads a Bundle stored as the Base64 text of its marshalled Parcel.
     */
    public static Bundle deserializeBundle(final String value) {
        final byte[] bytes = Base64.decode(value, Base64.DEFAULT);
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end of the data, so it is rewound first
            // or readBundle would find nothing.
            parcel.setDataPosition(0);
            return parcel.readBundle(Utils.class.getClassLoader());
        } finally {
            // The Parcel goes back to the pool even when decoding or reading throws.
            parcel.recycle();
        }
    }
}
