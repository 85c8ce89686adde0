/*
 * Action asking the popup whose id matches popupId to flip between shown and hidden. Setting the
 * id also sets the inherited name to the same string. Equality and hash use only popupId, so two
 * toggles for the same popup are equal whatever else differs, and the action is not blocking.
 */
package com.raltalor.purple.storytellingengine.android.widget.popup;

import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;

public class TogglePopupAction extends StorytellingAction {

    private String popupId;

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TogglePopupAction that = (TogglePopupAction) o;
        //noinspection SimplifiableIfStatement
        if (popupId != null) {
            return popupId.equals(that.popupId);
        } else {
            // Two toggles without an id are equal.
            return that.popupId == null;
        }
    }

    @Override
    public int hashCode() {
        return popupId != null ? popupId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "STTogglePopupAction{" +
                "mPopupId='" + popupId + '\'' +
                '}';
    }

    public String getPopupId() {
        return popupId;
    }

    public void setPopupId(final String popupId) {
        this.popupId = popupId;
        // The name follows the id, so a null id leaves the name null too.
        name = this.popupId;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }
}
