/*
 * Popup container view: it lays out its child by the model's FullscreenMode, draws an optional
 * foreground drawable over everything, and shows or hides itself with an alpha fade. Showing in a
 * fullscreen mode moves the view into the engine's root container, and hiding moves it back using
 * originalParent and originalLayoutParams saved at the move. One fade at a time is tracked in
 * animator, and each show or hide cancels the previous fade first. After a hide, and on the first
 * frame after a show, the view passes an empty Rect to the controller's layoutBounds.
 */
package com.raltalor.purple.storytellingengine.android.widget.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.raltalor.purple.storytellingengine.android.AppServices;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.WidgetContainerView;
import com.raltalor.purple.storytellingengine.android.widget.WidgetListener;

public class PopupView extends WidgetContainerView implements WidgetListener<PopupModel, PopupController> {

    /**
     * Set only by attachToRoot and read by restoreToParent to put the view back.
     */
    protected ViewGroup originalParent;

    protected LayoutParams originalLayoutParams;

    /**
     * Alpha the current fade is heading to: 1 for a show, 0 for a hide.
     */
    protected float targetAlpha;

    private float fadeInDuration;

    private float fadeOutDuration;

    /**
     * The running fade, or null; the end listeners and cancelAnimation clear it.
     */
    private ViewPropertyAnimatorCompat animator;

    private Drawable foregroundDrawable;

    private final PopupController controller;

    public PopupView(final Context context, final PopupController controller) {
        super(context, controller);
        this.controller = controller;
    }

    @Override
    protected void computeChildRect(final View child, final Rect childLayoutRect) {
        final PopupModel model = (PopupModel) controller.getModel();
        final FullscreenMode fullscreenMode = model.getFullscreenMode();
        // Modes other than OFF, FILL_TO_WIDTH and FILL_INSIDE leave the rect as given.
        if (fullscreenMode != FullscreenMode.OFF) {
            final int w = childLayoutRect.right - childLayoutRect.left;
            final int h = childLayoutRect.bottom - childLayoutRect.top;
            final int cw = child.getMeasuredWidth();
            final int ch = child.getMeasuredHeight();
            // The child sits at the top-left at its measured width, and its height is capped at
            // the offered rect; e.g. a 1920-high rect and a child measured 2400 high give bottom
            // 1920.
            if (fullscreenMode == FullscreenMode.FILL_TO_WIDTH) {
                childLayoutRect.left = 0;
                childLayoutRect.top = 0;
                childLayoutRect.right = cw;
                childLayoutRect.bottom = Math.min(h, ch);
            } else if (fullscreenMode == FullscreenMode.FILL_INSIDE) {
                childLayoutRect.left = w / 2 - cw / 2;
                childLayoutRect.top = h / 2 - ch / 2;
                childLayoutRect.right = childLayoutRect.left + cw;
                childLayoutRect.bottom = childLayoutRect.top + ch;
            }
        } else {
            super.computeChildRect(child, childLayoutRect);
        }
    }

    public PopupController getController() {
        return getPopupController();
    }

    public PopupController getPopupController() {
        return controller;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super so it covers the children; the bounds are reset to the canvas size on
        // each draw.
        if (foregroundDrawable != null) {
            foregroundDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            foregroundDrawable.draw(canvas);
        }
    }

    @Override
    public PopupModel getModel() {
        return (PopupModel) this.controller.getModel();
    }

    @Override
    public void setForegroundDrawable(final Drawable foregroundDrawable) {
        this.foregroundDrawable = foregroundDrawable;
    }

    @Override
    public Drawable getForegroundDrawable() {
        return foregroundDrawable;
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

    public void show(final Runnable action) {
        // A zero fade-in duration passes true, which shows the view at once.
        showAnimated(fadeInDuration == 0f, action);
    }

    /**
     * When animated is true the view appears at once and the action is posted. When it is false
     * the view fades from alpha 0 to 1 over fadeInDuration seconds (e.g. 0.25 gives 250 ms), and
     * the action is posted when the fade ends.
     */
    public void showAnimated(final boolean animated, final Runnable action) {
        cancelAnimation();

        // Fullscreen popups move into the root container before they become visible.
        if (((PopupModel) controller.getModel()).getFullscreenMode() != FullscreenMode.OFF) {
            attachToRoot();
        }

        setVisibility(View.VISIBLE);
        // set visible already here, make view measurable and calculate bounds and layout
        final Handler handler = getHandler();
        // Runs once, before the next frame is drawn, because it removes itself; the controller
        // then lays out bounds now that the view is measurable.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                controller.layoutBounds(new Rect());
                return true;
            }
        });

        // Views larger than AppServices.getMaxLayerSize() in either dimension skip the fade, which
        // is drawn withLayer.
        if (animated || (!isBelowScreenLimit())) {
            if (action != null) {
                handler.post(action);
            }
            return;
        }

        setAlpha(0f);
        targetAlpha = 1f;
        animator = ViewCompat.animate(PopupView.this).alpha(targetAlpha).withLayer()
                             .setListener(new ViewPropertyAnimatorListenerAdapter() {
                                 @Override
                                 public void onAnimationEnd(final View view) {
                                     animator = null;
                                     if (action != null) {
                                         handler.post(action);
                                     }
                                 }
                             }).setDuration(Math.round(fadeInDuration * 1000));
    }

    public void hide() {
        // Mirrors show: a zero fade-out duration hides the view at once.
        hideAnimated(fadeOutDuration == 0f);
    }

    public boolean isVisiblePopup() {
        return getVisibility() == View.VISIBLE;
    }

    private void attachToRoot() {
        // The root container is found by the configured root view id from the top of the view
        // hierarchy. If the view is already there, nothing is saved again, so the first parent is
        // kept across repeated shows.
        final int rootId = controller.getEngine().getConfig().getRootViewId();
        final ViewGroup rootContainer = (ViewGroup) getRootView().findViewById(rootId);
        if (getParent() == rootContainer) {
            return;
        }

        originalLayoutParams = getLayoutParams();
        originalParent = (ViewGroup) getParent();
        // A view can have only one parent, so it must leave its parent before it joins the root.
        originalParent.removeView(this);

        rootContainer.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private void restoreToParent() {
        // Does nothing unless attachToRoot has saved a parent.
        if (originalParent != null) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
            originalParent.addView(this, originalLayoutParams);
        }
    }

    private void hideAnimated(final boolean animated) {
        cancelAnimation();

        // Same rule as for showing: immediate when the flag is true or when the view is too large
        // for a layer.
        if (animated || (!isBelowScreenLimit())) {
            finishHide();
            return;
        }

        targetAlpha = 0f;
        animator = ViewCompat.animate(PopupView.this).alpha(targetAlpha).withLayer()
                             .setListener(new ViewPropertyAnimatorListenerAdapter() {
                                 @Override
                                 public void onAnimationEnd(final View view) {
                                     animator = null;
                                     finishHide();
                                 }
                             }).setDuration(Math.round(fadeOutDuration * 1000));
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            animator = null;
        }
    }

    private void finishHide() {
        // Called while the view is still VISIBLE, so the controller's guard lets the update reach
        // the children.
        controller.dispatchUpdate();
        // Alpha goes back to 1, because a fade-out leaves it at 0.
        setAlpha(1f);
        setVisibility(View.INVISIBLE);
        // Called directly because the controller's updateVisibility would skip a view that is now
        // INVISIBLE.
        controller.layoutBounds(new Rect());

        if (((PopupModel) controller.getModel()).getFullscreenMode() != FullscreenMode.OFF) {
            restoreToParent();
        }
    }

    private boolean isBelowScreenLimit() {
        // Both limits are inclusive: a view exactly at the maximum layer size still fades.
        boolean widthSmaller = getWidth() <= AppServices.getMaxLayerSize();
        boolean heightSmaller = getHeight() <= AppServices.getMaxLayerSize();
        return heightSmaller && widthSmaller;
    }
}
