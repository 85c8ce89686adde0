package com.raltalor.purple.storytellingengine.android.widget.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** An animator listener that knows whether the current run was cancelled, since onAnimationEnd follows a cancel too. */
public class CancelAwareAnimatorListener extends AnimatorListenerAdapter {

    private boolean canceled;

    @Override
    public void onAnimationStart(Animator animation) {
        canceled = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
