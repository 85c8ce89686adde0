package com.raltalor.purple.storytellingengine.android.widget;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.PageState;
import com.raltalor.purple.storytellingengine.android.util.ColorUtils;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;
import com.raltalor.purple.storytellingengine.android.widget.style.ImageStyle;

/**
 * Creates, lays out and drives the view of one widget model. Lifecycle: {@link #attach} (createView,
 * setupView), {@link #load} (loadContent), onResume/onPause, {@link #onDetach} (unloadContent).
 */
public abstract class AbstractWidgetController<M extends WidgetModel, V extends View> {

    public interface LoadCallback {
        void onLoaded();
    }

    /** Whether a state is applied as the widget loads or restored later. */
    public enum StateMode { LOAD, RESTORE }

    protected final EngineLifecycle engine;
    protected final M model;
    protected final AbstractWidgetController<? extends WidgetModel, ? extends View> parent;
    protected V view;
    protected final int[] measuredSize = new int[2];
    private final AnimationController animationController = new AnimationController();
    private float scale = 1f;
    private boolean contentLoaded;

    protected AbstractWidgetController(EngineLifecycle engine, M model,
            AbstractWidgetController<? extends WidgetModel, ? extends View> parent) {
        this.engine = engine;
        this.model = model;
        this.parent = parent;
    }

    protected abstract V createView(ViewGroup parent);

    /** Applies the model's style to a new view; subclasses add their own setup. */
    protected void setupView(V view, ViewGroup parent) {
        ImageStyle style = model.getStyle();
        if (style != null) {
            if (style.getBackgroundColor() != null) {
                view.setBackgroundColor(ColorUtils.parseColor(style.getBackgroundColor()));
            }
            view.setAlpha(style.getOpacity());
        }
        view.setRotation(model.getRotation());
    }

    protected ViewGroup.LayoutParams createLayoutParams() {
        if (model.getLayoutMode() == LayoutMode.MATCH_PARENT) {
            return new WidgetContainerView.WidgetLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
        }
        return new WidgetContainerView.WidgetLayoutParams(model.getWidth(), model.getHeight(),
                model.getPositionX(), model.getPositionY());
    }

    /** Called before the view is created. */
    protected void onSetup() {
    }

    /** Creates the view and adds it to the parent view. */
    public V attach(ViewGroup parentView) {
        onSetup();
        view = createView(parentView);
        view.setLayoutParams(createLayoutParams());
        view.setTag(this);
        setupView(view, parentView);
        animationController.setAnimation(view, model.getAnimation());
        parentView.addView(view);
        return view;
    }

    public void load(PageState pageState, LoadCallback callback) {
        loadContent(pageState, callback);
    }

    /** Restores this widget from its entry in its parent's state. Widgets load with their parent's state too. */
    protected void applyChildState(PageState pageState, StateMode mode) {
        if (model.getId() != null && pageState.containsKey(model.getId())) {
            restoreState(pageState.getWidgetState(model.getId()));
        }
    }

    /** The widget became visible, e.g. its popup was shown. */
    public void dispatchShow() {
        updateVisibility(new Rect());
    }

    public void dispatchHide() {
        updateVisibility(new Rect());
    }

    public void dispatchLayout() {
        if (view != null) {
            view.requestLayout();
        }
    }

    public void dispatchUpdate() {
        updateVisibility(new Rect());
    }

    protected void loadContent(PageState pageState, LoadCallback callback) {
        contentLoaded = true;
        callback.onLoaded();
    }

    protected void unloadContent() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDetach() {
        unloadContent();
        animationController.stop();
    }

    public void onLayout2(int left, int top, int right, int bottom) {
    }

    /** Called after scrolling or layout with the offset of the parent; widgets check whether they are seen. */
    public void updateVisibility(Rect parentOffset) {
    }

    public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
    }

    public boolean canScrollVertically(int direction) {
        return false;
    }

    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    public boolean onInterceptTouchEvent(View view, MotionEvent event) {
        return false;
    }

    protected void prepareMeasure() {
        measuredSize[0] = 0;
        measuredSize[1] = 0;
    }

    /** The measured size of the widget view: its container's size, or its model size times the scale. */
    public int[] measureWidget(View view, int widthMeasureSpec, int heightMeasureSpec) {
        if (model.getLayoutMode() == LayoutMode.MATCH_PARENT) {
            measuredSize[0] = View.MeasureSpec.getSize(widthMeasureSpec);
            measuredSize[1] = View.MeasureSpec.getSize(heightMeasureSpec);
        } else {
            measuredSize[0] = Math.round(model.getWidth() * scale);
            measuredSize[1] = Math.round(model.getHeight() * scale);
        }
        return measuredSize;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        if (this.scale != scale) {
            this.scale = scale;
            onScaleChanged(scale);
        }
    }

    protected void onScaleChanged(float scale) {
        if (view != null) {
            view.requestLayout();
        }
    }

    public boolean isContentLoaded() {
        return contentLoaded;
    }

    public void setContentLoaded(boolean contentLoaded) {
        this.contentLoaded = contentLoaded;
    }

    /** Hands an action to the engine, which dispatches it through the widgets or to the host. */
    public void executeAction(StorytellingAction action) {
        engine.getStoryController().executeAction(action);
    }

    /** Runs an action after the current event, e.g. a tap handler's. */
    public void postAction(StorytellingAction action) {
        if (view != null) {
            view.post(() -> executeAction(action));
        } else {
            executeAction(action);
        }
    }

    /** Offers an action to this widget; returns whether it was consumed. */
    public boolean dispatchAction(StorytellingAction action) {
        onAction(action);
        return action.isConsumed();
    }

    public void onAction(StorytellingAction action) {
    }

    public void saveState(PageState pageState) {
    }

    public void restoreState(PageState pageState) {
    }

    public EngineLifecycle getEngine() {
        return engine;
    }

    public M getModel() {
        return model;
    }

    public V getView() {
        return view;
    }

    public AbstractWidgetController<? extends WidgetModel, ? extends View> getParent() {
        return parent;
    }

    /** Two spaces per tree level, for trace logs. */
    protected String getIndent() {
        StringBuilder indent = new StringBuilder();
        for (AbstractWidgetController<?, ?> p = parent; p != null; p = p.getParent()) {
            indent.append("  ");
        }
        return indent.toString();
    }

    public AnimationController getAnimationController() {
        return animationController;
    }
}
