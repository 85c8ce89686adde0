/*
 * Walks the tree of widget controllers depth-first, and only ContainerWidgetController instances
 * count as having children. findById stops at the first match and checks the root before its
 * descendants. findByName and findByTagName collect every match into the caller's list and never
 * test the root itself. All three recurse, so the depth of the tree bounds the stack they use.
 */
package com.raltalor.purple.storytellingengine.android.util;

import android.view.View;

import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.ContainerWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.WidgetModel;

import java.util.ArrayList;
import java.util.List;

/** Searches of the widget controller tree. */
public final class WidgetControllerUtils {

    private WidgetControllerUtils() {
    }

    /**
     * Always a new ArrayList, so changing the returned list does not touch the container's
     * children; a controller that is not a container yields an empty list.
     */
    public static List<AbstractWidgetController<? extends WidgetModel, ? extends View>> getChildren(
            AbstractWidgetController<? extends WidgetModel, ? extends View> controller) {
        if (controller instanceof ContainerWidgetController) {
            return new ArrayList<>(((ContainerWidgetController) controller).getChildControllers());
        }
        return new ArrayList<>();
    }

    /** The controller with the given model id in the tree below and including root, or null. */
    public static AbstractWidgetController<? extends WidgetModel, ? extends View> findById(
            AbstractWidgetController<? extends WidgetModel, ? extends View> root, String id) {
        if (id == null || root == null) {
            return null;
        }
        // The match is exact and case-sensitive; a model with a null id never matches, because
        // equals is called on the argument.
        if (id.equals(root.getModel().getId())) {
            return root;
        }
        // Children are searched in list order, each subtree in full before the next, so with
        // duplicate ids the first in pre-order wins.
        for (AbstractWidgetController<? extends WidgetModel, ? extends View> child : getChildren(root)) {
            AbstractWidgetController<? extends WidgetModel, ? extends View> found = findById(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Adds every descendant of root with the given name to result. */
    public static List<AbstractWidgetController<? extends WidgetModel, ? extends View>> findByName(
            AbstractWidgetController<? extends WidgetModel, ? extends View> root, String name,
            List<AbstractWidgetController<? extends WidgetModel, ? extends View>> result) {
        // Matches are added in pre-order, each parent before its children.
        for (AbstractWidgetController<? extends WidgetModel, ? extends View> child : getChildren(root)) {
            // A null name matches nothing, but the whole tree is still walked.
            if (name != null && name.equals(child.getModel().getName())) {
                result.add(child);
            }
            findByName(child, name, result);
        }
        // The list passed in is the one returned, so results from several calls can pile up in it.
        return result;
    }

    /** Adds every descendant of root with the given tag to result. */
    public static List<AbstractWidgetController<? extends WidgetModel, ? extends View>> findByTagName(
            AbstractWidgetController<? extends WidgetModel, ? extends View> root, String tag,
            List<AbstractWidgetController<? extends WidgetModel, ? extends View>> result) {
        for (AbstractWidgetController<? extends WidgetModel, ? extends View> child : getChildren(root)) {
            // The same walk as findByName, comparing the model's tag instead.
            if (tag != null && tag.equals(child.getModel().getTag())) {
                result.add(child);
            }
            findByTagName(child, tag, result);
        }
        return result;
    }
}
