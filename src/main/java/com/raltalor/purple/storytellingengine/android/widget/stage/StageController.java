/*
 * Keeps one child scene visible at a time. setupView shows the first scene, and onAction moves
 * forward, back or to a scene by id; each switch hides every other scene's view and tells the
 * listener. The current index lives in currentScene and changes only through showScene, which
 * ignores indexes outside the child list. handleWildcardAction walks the whole controller tree
 * below the stage and passes an action to every controller except its sender.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage;

import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.util.WidgetControllerUtils;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.ContainerWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.WidgetModel;
import com.raltalor.purple.storytellingengine.android.widget.action.SceneAction;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneController;

/** Shows one scene of the page at a time and moves between them on scene actions. */
public class StageController extends ContainerWidgetController {

    public interface SceneListener {
        void onSceneChanged(SceneController scene);
    }

    private final SceneListener sceneListener;
    /**
     * Index into childControllers of the visible scene. It starts at 0 and stays in range because
     * showScene rejects anything else.
     */
    private int currentScene;

    public StageController(EngineLifecycle engine, StageWidget model, SceneListener sceneListener) {
        super(engine, model, null);
        this.sceneListener = sceneListener;
    }

    @Override
    protected void setupView(View view, ViewGroup parent) {
        super.setupView(view, parent);
        // Scene views exist only after the container's own setup, so the first scene is shown
        // afterwards. With no children, showScene returns without calling the listener.
        showScene(0);
    }

    public SceneController getCurrentScene() {
        // Null when the stage has no scenes; otherwise the cast requires every child to be a
        // SceneController.
        return childControllers.isEmpty() ? null : (SceneController) childControllers.get(currentScene);
    }

    public void showScene(int index) {
        // Out-of-range requests do nothing. NEXT on the last scene or PREVIOUS on the first leaves
        // the stage as it is, and the listener is not called.
        if (index < 0 || index >= childControllers.size()) {
            return;
        }
        currentScene = index;
        for (int i = 0; i < childControllers.size(); i++) {
            View sceneView = childControllers.get(i).getView();
            // Children whose view is not built yet are skipped and keep their visibility.
            if (sceneView != null) {
                // GONE rather than INVISIBLE, so hidden scenes take no layout space.
                sceneView.setVisibility(i == index ? View.VISIBLE : View.GONE);
            }
        }
        sceneListener.onSceneChanged(getCurrentScene());
    }

    @Override
    public void onAction(StorytellingAction action) {
        if (!(action instanceof SceneAction)) {
            return;
        }
        switch (((SceneAction) action).getKind()) {
            case NEXT:
                showScene(currentScene + 1);
                break;
            case PREVIOUS:
                showScene(currentScene - 1);
                break;
            // Any other kind is matched by name against the child models' ids. The loop does not
            // stop at a match, so if several scenes share the id the last one ends up visible; no
            // match leaves the scene unchanged.
            default:
                for (int i = 0; i < childControllers.size(); i++) {
                    if (action.getName() != null && action.getName().equals(childControllers.get(i).getModel().getId())) {
                        showScene(i);
                    }
                }
        }
        // The scene action is consumed in every case, even when no scene changed, e.g. NEXT on the
        // last scene.
        action.consume();
    }

    /** Hands a wildcard action to every widget of the page but the sender, e.g. to close all popups. */
    public void handleWildcardAction(StorytellingAction action, AbstractWidgetController<? extends WidgetModel, ? extends View> sender) {
        deliver(this, action, sender);
    }

    private static void deliver(AbstractWidgetController<? extends WidgetModel, ? extends View> controller,
            StorytellingAction action, AbstractWidgetController<? extends WidgetModel, ? extends View> sender) {
        // Depth-first: each child gets the action, then its own subtree does. The stage itself is
        // not handed the action. The sender is skipped, but its children, as listed by
        // WidgetControllerUtils.getChildren, are still visited.
        for (AbstractWidgetController<? extends WidgetModel, ? extends View> child : WidgetControllerUtils.getChildren(controller)) {
            if (child != sender) {
                child.onAction(action);
            }
            deliver(child, action, sender);
        }
    }
}
