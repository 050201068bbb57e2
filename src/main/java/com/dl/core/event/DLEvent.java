/*
 * Base event holding a DLEventType; the protected no-argument constructor leaves the type null
 * until a subclass calls setDLEventType.
 */
package com.dl.core.event;

import com.dl.core.model.DLEventType;

/**
 * 一级事件
 *
 */
public class DLEvent {
    protected DLEventType eventType;

    protected DLEvent() {
    }

    public DLEventType getDLEventType() {
        return eventType;
    }

    public void setDLEventType(DLEventType type) {
        this.eventType = type;
    }

    public DLEvent(DLEventType type) {
        eventType = type;
    }
}
