package com.raltalor.purple.storytellingengine.android.widget;

/** A dotted version number such as "1.2.0". */
public class Version {

    private final int[] parts;

    public Version(String version) {
        String[] texts = version.split("\\.");
        parts = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            parts[i] = Integer.parseInt(texts[i].trim());
        }
    }

    /** Negative, zero or positive as this version is older, the same or newer; missing parts count as 0. */
    public int compareWith(String other) {
        Version that = new Version(other);
        for (int i = 0; i < Math.max(parts.length, that.parts.length); i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < that.parts.length ? that.parts[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }
}
