/*
 * Simple XML transform between a style text and TocStyle: reading ignores case, and an unknown or
 * null text reads as null.
 */
package com.raltalor.purple.android.kiosk.purple.model;

import org.simpleframework.xml.transform.Transform;

public class TocStyleConverter implements Transform<TocStyle> {

    @Override
    public TocStyle read(final String value) {
        return TocStyle.fromValue(value);
    }

    @Override
    public String write(final TocStyle value) {
        return value.getStyle();
    }
}
