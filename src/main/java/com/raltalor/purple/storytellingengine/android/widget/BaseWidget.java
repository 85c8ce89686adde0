package com.raltalor.purple.storytellingengine.android.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.PageState;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A leaf widget: it tracks its load state, follows its view's window attachment, knows the area around
 * the viewport in which it should be loaded, and can react to taps.
 */
public abstract class BaseWidget extends AbstractWidgetController<WidgetModel, View> {

    public enum WidgetState { CREATED, LOADING, READY, DESTROYED }

    private static final Logger LOG = LoggerFactory.getLogger(BaseWidget.class);

    /** The viewport grown by half its size on each side. */
    protected final Rect preloadBounds = new Rect();
    private WidgetState state = WidgetState.CREATED;

    protected BaseWidget(EngineLifecycle engine, WidgetModel model,
            AbstractWidgetController<? extends WidgetModel, ? extends View> parent) {
        super(engine, model, parent);
    }

    @Override
    protected void setupView(View view, ViewGroup parent) {
        super.setupView(view, parent);
        if (model.getActions() != null && model.getTangibilityType() != WidgetModel.TangibilityType.NONE) {
            enableInteraction(view);
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onViewAttached(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                onViewDetached(v);
            }
        });
    }

    @Override
    public void load(PageState pageState, LoadCallback callback) {
        setState(WidgetState.LOADING);
        super.load(pageState, callback);
    }

    @Override
    public void onDetach() {
        destroy();
        super.onDetach();
    }

    /** Frees the widget for good. */
    public void destroy() {
        recycle();
        setState(WidgetState.DESTROYED);
    }

    protected void onViewAttached(View view) {
    }

    protected void onViewDetached(View view) {
    }

    /** Frees what the widget holds, e.g. decoded images. */
    public void recycle() {
    }

    /** Stops running work, e.g. when the view leaves the window. */
    public void stop() {
    }

    /** Widgets that must show their content at once, rather than when seen, return true. */
    protected boolean isEagerLoading() {
        return false;
    }

    /** Makes taps on the view reach {@link #onTap}. */
    protected void enableInteraction(View view) {
        view.setClickable(true);
        view.setOnClickListener(this::onTap);
    }

    /** Runs the widget's actions, each made anew from its description. */
    protected void onTap(View view) {
        JSONArray actions = model.getActions();
        for (int i = 0; actions != null && i < actions.length(); i++) {
            try {
                StorytellingAction action = WidgetFactory.readAction(actions.getJSONObject(i));
                if (action != null) {
                    executeAction(action);
                }
            } catch (JSONException | IllegalArgumentException e) {
                LOG.warn("The action could not be created: {}", actions.opt(i), e);
            }
        }
    }

    public WidgetState getState() {
        return state;
    }

    public void setState(WidgetState state) {
        this.state = state;
    }
}
