// Stand-in for textjustify (com.bluejamesbond.text, not served here): the laid-out document and its parameters.
package com.bluejamesbond.text;

public interface IDocumentLayout {

    int getMeasuredHeight();

    class LayoutParams {
        boolean antialias;
        boolean textSubPixel;
        /**
         * Stored but never applied by this stub's DocumentView, while the library spaces words by
         * it.
         */
        float wordSpacingMultiplier = 1f;
        boolean hyphenated;
        float shadowRadius;
        float shadowDx;
        float shadowDy;
        int shadowColor;

        public void setAntialias(boolean antialias) {
            this.antialias = antialias;
        }

        public void setTextSubPixel(boolean textSubPixel) {
            this.textSubPixel = textSubPixel;
        }

        public void setWordSpacingMultiplier(float wordSpacingMultiplier) {
            this.wordSpacingMultiplier = wordSpacingMultiplier;
        }

        public void setHyphenated(boolean hyphenated) {
            this.hyphenated = hyphenated;
        }

        public void setShadowLayer(float radius, float dx, float dy, int color) {
            shadowRadius = radius;
            shadowDx = dx;
            shadowDy = dy;
            shadowColor = color;
        }
    }
}
