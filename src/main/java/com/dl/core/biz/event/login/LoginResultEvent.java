/*
 * Holds the outcome of a third-party platform login or logout. The nested builder takes the event
 * type in its constructor and fills the other fields through chained setters. getRes is the
 * accessor the class offers for reading the result back.
 */
package com.dl.core.biz.event.login;

import com.dl.core.model.DLEventType;
import com.dl.core.model.Platform;
import com.dl.core.tool.entity.ResultInfo;

/**
 * <p/>
 * Description:三方平台登录/登出结果. Not a DLEvent, so DLEvent subscribers never receive it.
 * <p/>
 */
public class LoginResultEvent {

    public ResultInfo getRes() {
        return res;
    }

    private DLEventType eventType;
    private ResultInfo res;
    private Platform loginPlatform;
    private String platformUid;
    private String platformToken;
    private String bindId;
    private String des;

    /**
     * Writes straight into a single event created along with the builder. Each setter returns the
     * builder for chaining, and any field never set stays null.
     */
    public static final class LoginResultEventBuilder {
        private final LoginResultEvent event = new LoginResultEvent();

        public LoginResultEventBuilder(DLEventType eventType) {
            event.eventType = eventType;
        }

        public LoginResultEventBuilder res(ResultInfo res) {
            event.res = res;
            return this;
        }

        public LoginResultEventBuilder loginPlatform(Platform loginPlatform) {
            event.loginPlatform = loginPlatform;
            return this;
        }

        public LoginResultEventBuilder platformUid(String platformUid) {
            event.platformUid = platformUid;
            return this;
        }

        public LoginResultEventBuilder platformToken(String platformToken) {
            event.platformToken = platformToken;
            return this;
        }

        public LoginResultEventBuilder bindId(String bindId) {
            event.bindId = bindId;
            return this;
        }

        public LoginResultEventBuilder des(String des) {
            event.des = des;
            return this;
        }

        /**
         * Returns that same instance on every call, so a setter used after build still changes the
         * event already handed out.
         */
        public LoginResultEvent build() {
            return event;
        }
    }
}
