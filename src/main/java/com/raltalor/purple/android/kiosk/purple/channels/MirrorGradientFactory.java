/*
 * Builds a two-colour vertical LinearGradient sized to the bounds that the ShapeDrawable passes to
 * resize, so a new shader is made whenever those bounds change.
 */
package com.raltalor.purple.android.kiosk.purple.channels;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public class MirrorGradientFactory extends ShapeDrawable.ShaderFactory {

    private final int[] colors;
    private final float[] positions;

    public MirrorGradientFactory(int colorTop, int colorDown, float gradientEndOffset) {
        this.colors = new int[]{colorTop, colorDown};
        this.positions = new float[]{0, gradientEndOffset};
    }

    @Override
    public Shader resize(int width, int height) {
        // The line runs from the bottom edge up, so colorTop sits at the bottom; e.g. height 100
        // and offset 0.3 blend into colorDown by y=70 and keep it to the top.
        return new LinearGradient(0, height, 0, 0, colors, positions, Shader.TileMode.MIRROR);
    }
}
