/*
 * Non-propagating, non-blocking action named "popupWildcard", the name
 * PopupController.dispatchAction sends to the nearest StageController; onAction hides whichever
 * popup receives it.
 */
package com.raltalor.purple.storytellingengine.android.widget.popup;

import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;

public class WildcardPopupAction extends StorytellingAction {

    public WildcardPopupAction() {
        this.propagating = false;
        this.name = "popupWildcard";
    }

    @Override
    public boolean isBlocking() {
        return false;
    }
}
