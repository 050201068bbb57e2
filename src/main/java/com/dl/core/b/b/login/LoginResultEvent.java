package com.dl.core.b.b.login;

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

    public static final class LoginResultEventBuilder {
        private final DLEventType eventType;
        private ResultInfo res;
        private Platform loginPlatform;
        private String platformUid;
        private String platformToken;
        private String bindId;
        private String des;

        public LoginResultEventBuilder(DLEventType eventType) {
            this.eventType = eventType;
        }

        public LoginResultEventBuilder res(ResultInfo res) {
            this.res = res;
            return this;
        }

        public LoginResultEventBuilder loginPlatform(Platform loginPlatform) {
            this.loginPlatform = loginPlatform;
            return this;
        }

        public LoginResultEventBuilder platformUid(String platformUid) {
            this.platformUid = platformUid;
            return this;
        }

        public LoginResultEventBuilder platformToken(String platformToken) {
            this.platformToken = platformToken;
            return this;
        }

        public LoginResultEventBuilder bindId(String bindId) {
            this.bindId = bindId;
            return this;
        }

        public LoginResultEventBuilder des(String des) {
            this.des = des;
            return this;
        }

        public LoginResultEvent build() {
            return new LoginResultEvent(this);
        }
    }

    private LoginResultEvent(LoginResultEventBuilder builder) {
        eventType = builder.eventType;
        res = builder.res;
        loginPlatform = builder.loginPlatform;
        platformUid = builder.platformUid;
        platformToken = builder.platformToken;
        bindId = builder.bindId;
        des = builder.des;
    }
}
