package com.raltalor.purple.storytellingengine.android.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import org.json.JSONObject;

/**
 * Runs the animation a widget has, if any; scripts start, stop, pause and resume it. An animation is
 * described as {"property": "alpha", "from": 0, "to": 1, "duration": 500, "repeat": 0}, where the
 * property is a View property such as alpha, rotation, translationX or scaleY, and repeat -1 repeats
 * forever.
 */
public class AnimationController {

    private Animator animator;

    /** Builds the animation of the view from its description; none without one. */
    void setAnimation(View view, JSONObject animation) {
        if (animation == null || !animation.has("property")) {
            animator = null;
            return;
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, animation.optString("property"),
                (float) animation.optDouble("from", 0), (float) animation.optDouble("to", 1));
        objectAnimator.setDuration(animation.optLong("duration", 300));
        objectAnimator.setRepeatCount(animation.optInt("repeat", 0));
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        animator = objectAnimator;
    }

    public void start() {
        if (animator != null) {
            animator.start();
        }
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public void pause() {
        if (animator != null) {
            animator.pause();
        }
    }

    public void resume() {
        if (animator != null) {
            animator.resume();
        }
    }
}
