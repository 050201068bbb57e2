/*
 * Defines the event that asks for service initialization; the builder holds no fields, and the
 * private constructor only stamps the event with the DL_INIT_REQ type.
 */
package com.dl.core.biz.event.init;

import com.dl.core.event.DLEvent;
import com.dl.core.model.DLEventType;

/**
 * <p/>
 * Description:启动服务请求事件
 * <p/>
 */
public class InitRequestEvent extends DLEvent {

    public static final class InitRequestBuilder {

        public InitRequestBuilder() {
        }

        public InitRequestEvent build() {
            return new InitRequestEvent(this);
        }
    }

    private InitRequestEvent(InitRequestBuilder builder) {
        setDLEventType(DLEventType.DL_INIT_REQ);
    }

}
