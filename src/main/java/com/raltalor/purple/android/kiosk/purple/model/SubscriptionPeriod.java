package com.raltalor.purple.android.kiosk.purple.model;

/**
 * Length of a subscription, read from the kiosk's duration attribute and stored as its period text.
 */
public enum SubscriptionPeriod {
    SEVEN_DAYS("P7D", 7f / 365f),
    ONE_MONTH("P1M", 1f / 12f),
    TWO_MONTHS("P2M", 2f / 12f),
    THREE_MONTHS("P3M", 3f / 12f),
    SIX_MONTHS("P6M", 6f / 12f),
    ONE_YEAR("P1Y", 1f);

    private final String period;

    private final float fractionOfYear;

    SubscriptionPeriod(final String period, final float fractionOfYear) {
        this.period = period;
        this.fractionOfYear = fractionOfYear;
    }

    public String getPeriod() {
        return period;
    }

    public float getFractionOfYear() {
        return fractionOfYear;
    }

    /**
     * Returns null for an unknown or null value.
     */
    public static SubscriptionPeriod fromValue(final String value) {
        for (SubscriptionPeriod each : values()) {
            if (each.period.equalsIgnoreCase(value)) {
                return each;
            }
        }
        return null;
    }
}
