/*
 * Event carrying a Platform definition; the event type goes to the DLEvent constructor, and the
 * platform stays null until setDlPlatformDef is called.
 */
package com.dl.core.biz.event.login;

import com.dl.core.event.DLEvent;
import com.dl.core.model.DLEventType;
import com.dl.core.model.Platform;

/**
 * <p>
 * Description:平台定义资源
 * <p>
 */
public class PlatformDefEvent extends DLEvent {

    public Platform getDlPlatformDef() {
        return dlPlatformDef;
    }

    public void setDlPlatformDef(Platform dlPlatformDef) {
        this.dlPlatformDef = dlPlatformDef;
    }

    Platform dlPlatformDef;

    public PlatformDefEvent(DLEventType dlEventType) {
        super(dlEventType);
    }
}
