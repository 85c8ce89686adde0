/*
 * An action event named APP_MENU_OPENED that carries no parameters.
 */
package com.raltalor.purple.android.app.purple.tracking.event.appmenu;

import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

public class MenuOpenedEvent extends TrackActionEvent {

    public MenuOpenedEvent() {
        super("APP_MENU_OPENED");
    }
}
