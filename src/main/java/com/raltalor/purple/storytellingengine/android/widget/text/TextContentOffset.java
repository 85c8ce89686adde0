/*
 * Holds one output's content-offset range and position, derives a normalized position from them,
 * and publishes all four values as user properties. Callers set min, max and abs, then must call
 * computeRel before reading rel or filling properties, because rel changes only there.
 */
package com.raltalor.purple.storytellingengine.android.widget.text;

import android.support.annotation.NonNull;

import com.raltalor.purple.storytellingengine.android.widget.Output;
import com.raltalor.purple.storytellingengine.android.widget.OutputModel;
import com.raltalor.purple.storytellingengine.android.widget.UserProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextContentOffset extends Output {

    private static final Logger logger = LoggerFactory.getLogger(TextContentOffset.class);
    private float min;
    private float max;
    private float rel;
    private float abs;

    public TextContentOffset(@NonNull OutputModel model) {
        super(model);
    }

    /**
     * Writes the four values under fixed keys; rel is whatever the last computeRel call left, or 0
     * if it was never called.
     */
    @Override
    public void fillUserProperties(@NonNull UserProperties userProperties) {
        userProperties.put("contentOffsetMin", min);
        userProperties.put("contentOffsetMax", max);
        userProperties.put("contentOffsetRel", rel);
        userProperties.put("contentOffsetAbs", abs);
    }

    public float getRel() {
        return rel;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setAbs(float abs) {
        this.abs = abs;
    }

    // Position of the absolute offset relative to the range between min and max
    public void computeRel() {
        // Example: min 100, max 300, abs 150 gives (150 - 100) / 200 = 0.25. An abs outside the
        // range gives a value below 0 or above 1. Equal min and max divide a float by zero, which
        // yields Infinity or NaN rather than an exception.
        this.rel = (abs - min) / (max - min);
    }
}
