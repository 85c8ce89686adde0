package com.raltalor.purple.storytellingengine.android.widget;

import android.animation.Animator;

/** Runs the animation a widget has, if any; scripts start, stop, pause and resume it. */
public class AnimationController {

    private Animator animator;

    public void setAnimator(Animator animator) {
        this.animator = animator;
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
