/*
 * Holds a popup's settings: fade-in and fade-out durations, a background colour string, whether a
 * tap outside dismisses it, and a FullscreenMode that starts as OFF. PopupController reads these
 * at setup and measure time, and PopupView reads the fullscreen mode on each layout, show and
 * hide. Equality and hash cover all five settings on top of the base model's.
 */
package com.raltalor.purple.storytellingengine.android.widget.popup;

import com.raltalor.purple.storytellingengine.android.widget.ContainerWidgetModel;

public class PopupModel extends ContainerWidgetModel {

    private float fadeInDuration;

    private float fadeOutDuration;

    /**
     * Parsed by ColorUtils.parseColor in the controller only when dismissOnTap is set or the mode
     * is not OFF.
     */
    private String backgroundColor;

    private boolean dismissOnTap;

    private FullscreenMode fullscreenMode;

    public PopupModel() {
        // A model with no mode set gives a normal, non-fullscreen popup.
        this.fullscreenMode = FullscreenMode.OFF;
    }

    @Override
    public String getType() {
        // Type key for popup widgets.
        return "popup";
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PopupModel that = (PopupModel) o;

        // Float.compare tells -0.0f from 0.0f and treats NaN as equal to itself, unlike ==.
        if (Float.compare(that.fadeInDuration, fadeInDuration) != 0) return false;
        if (Float.compare(that.fadeOutDuration, fadeOutDuration) != 0) return false;
        if (dismissOnTap != that.dismissOnTap) return false;
        if (backgroundColor != null ? !backgroundColor.equals(that.backgroundColor) : that.backgroundColor != null)
            return false;
        if (fullscreenMode != that.fullscreenMode) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Zero maps to 0. Because -0.0f != +0.0f is false, -0.0f also maps to 0 even though equals
        // tells the two apart; that only causes a hash collision.
        result = 31 * result + (fadeInDuration != +0.0f ? Float.floatToIntBits(fadeInDuration) : 0);
        result = 31 * result + (fadeOutDuration != +0.0f ? Float.floatToIntBits(fadeOutDuration) : 0);
        result = 31 * result + (backgroundColor != null ? backgroundColor.hashCode() : 0);
        result = 31 * result + (dismissOnTap ? 1 : 0);
        // A null mode set through the setter hashes to 0.
        result = 31 * result + (fullscreenMode != null ? fullscreenMode.hashCode() : 0);
        return result;
    }

    public float getFadeInDuration() {
        return fadeInDuration;
    }

    public void setFadeInDuration(final float fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    public float getFadeOutDuration() {
        return fadeOutDuration;
    }

    public void setFadeOutDuration(final float fadeOutDuration) {
        this.fadeOutDuration = fadeOutDuration;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(final String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isDismissOnTap() {
        return dismissOnTap;
    }

    public void setDismissOnTap(final boolean dismissOnTap) {
        this.dismissOnTap = dismissOnTap;
    }

    public FullscreenMode getFullscreenMode() {
        return fullscreenMode;
    }

    public void setFullscreenMode(final FullscreenMode fullscreenMode) {
        this.fullscreenMode = fullscreenMode;
    }
}
