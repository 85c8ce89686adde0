/*
 * Builds a tree of widget controllers. setupView makes a controller for each child model through
 * WidgetFactory, gives it this container's scale and attaches its view to this container's view.
 * Loading, scaling, resume, pause, detach, layout, visibility, state saving and restoring, and the
 * show, hide, layout and update dispatches are all passed down the child list, so the whole
 * subtree follows the root. Children load with this container's own entry of the page state, and
 * an action is offered to this widget before its children.
 */
package com.raltalor.purple.storytellingengine.android.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.PageState;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;

import java.util.ArrayList;
import java.util.List;

/** A widget whose view holds the views of its child widgets and passes every call on to them. */
public class ContainerWidgetController extends AbstractWidgetController<ContainerWidgetModel, View> {

    /**
     * Filled once in setupView, in model order. This order sets the order in which children are
     * attached, loaded and offered actions, and the first entry decides the scale in
     * applyMappedSize.
     */
    protected final List<AbstractWidgetController<? extends WidgetModel, ? extends View>> childControllers = new ArrayList<>();

    public ContainerWidgetController(EngineLifecycle engine, ContainerWidgetModel model,
            AbstractWidgetController<? extends WidgetModel, ? extends View> parent) {
        super(engine, model, parent);
    }

    @Override
    protected View createView(ViewGroup parent) {
        return new WidgetContainerView(engine.getContext(), this);
    }

    @Override
    protected void setupView(View view, ViewGroup parent) {
        super.setupView(view, parent);
        // A child model with no controller, where WidgetFactory.create returns null, is skipped,
        // so this list can be shorter than the model's children.
        for (WidgetModel child : model.getChildren()) {
            AbstractWidgetController<? extends WidgetModel, ? extends View> controller =
                    WidgetFactory.create(engine, child, this);
            if (controller != null) {
                // The scale is set before attach, while the child has no view yet, so
                // onScaleChanged requests no layout and the child starts with this container's
                // scale.
                controller.setScale(getScale());
                childControllers.add(controller);
                // The child view goes into this container's view, which places it from its
                // WidgetLayoutParams.
                controller.attach((ViewGroup) view);
            }
        }
    }

    public List<AbstractWidgetController<? extends WidgetModel, ? extends View>> getChildControllers() {
        return childControllers;
    }

    /** Loads all children; the callback fires once the last one is loaded. */
    @Override
    protected void loadContent(PageState pageState, LoadCallback callback) {
        // The count starts at the number of children plus one. The call after the loop releases
        // the extra one, so the callback can't fire while children are still being started, and it
        // still fires with no children. Example: 2 children give 3; their two loads bring it to 1
        // and the final call brings it to 0.
        final int[] pending = {childControllers.size() + 1};
        LoadCallback childLoaded = () -> {
            // Only the step to exactly zero marks the content loaded and calls back, so the
            // callback runs once if each child reports once.
            if (--pending[0] == 0) {
                setContentLoaded(true);
                callback.onLoaded();
            }
        };
        // Children read from this container's own entry, keyed by its id; with no page state or no
        // id they get null.
        PageState ownState = pageState != null && model.getId() != null ? pageState.getWidgetState(model.getId()) : null;
        for (AbstractWidgetController<? extends WidgetModel, ? extends View> child : childControllers) {
            child.load(ownState, childLoaded);
        }
        // Releases the extra count set above.
        childLoaded.onLoaded();
    }

    @Override
    protected void onScaleChanged(float scale) {
        for (AbstractWidgetController<? extends WidgetModel, ? extends View> child : childControllers) {
            child.setScale(scale);
        }
        // Children are rescaled first, then this container's view asks for a new layout.
        super.onScaleChanged(scale);
    }

    @Override
    public void onResume() {
        for (AbstractWidgetController<? extends WidgetModel, ? extends View> child : childControllers) {
            child.onResume();
        }
    }

    @Override
    public void onPause() {
        for (AbstractWidgetController<? extends WidgetModel, ? extends View> child : childControllers) {
            child.onPause();
        }
    }

    @Override
    public void onDetach() {
        for (AbstractWidgetController<? extends WidgetModel, ? extends View> child : childControllers) {
            child.onDetach();
        }
        // Children are detached before this container unloads its own content and stops its
        // animation.
        super.onDetach();
    }

    @Override
    public void onLayout2(int left, int top, int right, int bottom) {
        for (AbstractWidgetController<? extends WidgetModel, ? extends View> child : childControllers) {
            View childView = child.getView();
            if (childView != null) {
                // Each child gets its own view bounds in this container's coordinates as set by
                // the last layout pass; a child without a view is skipped.
                child.onLayout2(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom());
            }
        }
    }

    @Override
    public void updateVisibility(Rect parentOffset) {
        for (AbstractWidgetController<? extends WidgetModel, ? extends View> child : childControllers) {
            // Every child gets the same parent offset, unchanged.
            child.updateVisibility(parentOffset);
        }
    }

    /** Offers the action to this widget first, then to the children until one consumes it. */
    @Override
    public boolean dispatchAction(StorytellingAction action) {
        // super runs onAction on this container and reports whether the action is now consumed; if
        // so, no child sees it.
        if (super.dispatchAction(action)) {
            return true;
        }
        for (AbstractWidgetController<? extends WidgetModel, ? extends View> child : childControllers) {
            // The first child that consumes the action ends the walk; later children are not
            // offered it.
            if (child.dispatchAction(action)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void saveState(PageState pageState) {
        for (AbstractWidgetController<? extends WidgetModel, ? extends View> child : childControllers) {
            if (child.getModel().getId() != null) {
                // Only children with an id are saved, each into the state that
                // pageState.getWidgetState returns for that id.
                child.saveState(pageState.getWidgetState(child.getModel().getId()));
            }
        }
    }

    @Override
    public void restoreState(PageState pageState) {
        for (AbstractWidgetController<? extends WidgetModel, ? extends View> child : childControllers) {
            // Each child looks up its own entry by id in the given state, marked as a restore.
            child.applyChildState(pageState, StateMode.RESTORE);
        }
    }

    /** Scales the children so that the first one takes the given pixel size. */
    protected void applyMappedSize(int[] size) {
        // Nothing changes with no children or when the first child's model width is not positive,
        // which also avoids a division by zero.
        if (!childControllers.isEmpty() && childControllers.get(0).getModel().getWidth() > 0) {
            // Only the width is used. Example: a target of 540 px for a first child authored 1080
            // wide gives 0.5, which is then set on every child, not only the first.
            float scale = (float) size[0] / childControllers.get(0).getModel().getWidth();
            for (AbstractWidgetController<? extends WidgetModel, ? extends View> child : childControllers) {
                child.setScale(scale);
            }
        }
    }

    @Override
    public void dispatchShow() {
        // This container runs its own step first, then each child in list order; the other
        // dispatch methods below follow the same order.
        super.dispatchShow();
        for (AbstractWidgetController<? extends WidgetModel, ? extends View> child : childControllers) {
            child.dispatchShow();
        }
    }

    @Override
    public void dispatchHide() {
        super.dispatchHide();
        for (AbstractWidgetController<? extends WidgetModel, ? extends View> child : childControllers) {
            child.dispatchHide();
        }
    }

    @Override
    public void dispatchLayout() {
        super.dispatchLayout();
        for (AbstractWidgetController<? extends WidgetModel, ? extends View> child : childControllers) {
            child.dispatchLayout();
        }
    }

    @Override
    public void dispatchUpdate() {
        super.dispatchUpdate();
        for (AbstractWidgetController<? extends WidgetModel, ? extends View> child : childControllers) {
            child.dispatchUpdate();
        }
    }
}
