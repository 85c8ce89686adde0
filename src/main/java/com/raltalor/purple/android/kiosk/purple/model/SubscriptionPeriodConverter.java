/*
 * Simple XML transform between a period code and SubscriptionPeriod: reading matches codes
 * case-insensitively, and an unknown or null code reads as null.
 */
package com.raltalor.purple.android.kiosk.purple.model;

import org.simpleframework.xml.transform.Transform;

public class SubscriptionPeriodConverter implements Transform<SubscriptionPeriod> {

    @Override
    public SubscriptionPeriod read(final String value) {
        return SubscriptionPeriod.fromValue(value);
    }

    @Override
    public String write(final SubscriptionPeriod value) {
        return value.getPeriod();
    }
}
