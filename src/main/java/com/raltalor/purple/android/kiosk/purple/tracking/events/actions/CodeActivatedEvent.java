package com.raltalor.purple.android.kiosk.purple.tracking.events.actions;

import com.raltalor.purple.android.kiosk.event.detail.DetailEvent;

/**
 * Analytics event: a subscription code was activated.
 */
public class CodeActivatedEvent extends DetailEvent {

    private final String code;

    public CodeActivatedEvent(String code) {
        this.code = code;
    }
}
