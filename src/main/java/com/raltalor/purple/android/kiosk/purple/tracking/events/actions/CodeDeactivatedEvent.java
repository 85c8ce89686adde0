package com.raltalor.purple.android.kiosk.purple.tracking.events.actions;

import com.raltalor.purple.android.kiosk.event.detail.DetailEvent;

/**
 * Analytics event: a subscription code was removed.
 */
public class CodeDeactivatedEvent extends DetailEvent {

    private final String code;

    public CodeDeactivatedEvent(String code) {
        this.code = code;
    }
}
