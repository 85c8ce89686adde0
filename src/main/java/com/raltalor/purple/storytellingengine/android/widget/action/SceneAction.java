package com.raltalor.purple.storytellingengine.android.widget.action;

/** Moves the stage to a scene: one named by id, or the next or previous one. */
public class SceneAction extends StorytellingAction {

    public enum Kind { SCENE, NEXT, PREVIOUS }

    private final Kind kind;

    public SceneAction(Kind kind, String sceneId) {
        this.kind = kind;
        name = sceneId;
    }

    public Kind getKind() {
        return kind;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }
}
