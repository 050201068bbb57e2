/*
 * Holds the data of a login: platform and third-party user IDs, a token, a result, the platform,
 * two dates and a first-join flag. A caller fills a LoginEventBuilder through chained setters that
 * each return the same builder, then build() hands the builder to the private constructor. The
 * constructor copies the values and sets the inherited DLEvent type from the builder. After that
 * the event can only be read, so the caller's chosen DLEventType travels with data that cannot
 * change.
 */
package com.dl.core.biz.event.login;

import com.dl.core.event.DLEvent;
import com.dl.core.model.DLEventType;
import com.dl.core.model.Platform;
import com.dl.core.tool.entity.ResultInfo;

/**
 * <p/>
 * Description:登录事件参数
 * <p/>
 */
public class LoginEvent extends DLEvent {

    public Platform getAccountPlatform() {
        return accountPlatform;
    }

    public long getFirstJoinDate() {
        return firstJoinDate;
    }

    public long getLoginDate() {
        return loginDate;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public String getPlatformUId() {
        return platformUId;
    }

    public ResultInfo getRes() {
        return res;
    }

    public String getThirdUId() {
        return thirdUId;
    }

    /**
     * This flag and getFirstJoinDate() are set separately, so the flag can be true while the date
     * still reads 0.
     */
    public boolean isFirstJoin() {
        return firstJoin;
    }

    /**
     * 平台用户ID
     */
    private String platformUId;
    /**
     * This is kept apart from platformUId. Nothing checks that the two IDs are related or that
     * either is set.
     */
    private String thirdUId;
    /**
     * 第三方透传ID或TOKEN
     */
    private String platformToken;
    /**
     * 接收登录返回数据
     */
    private ResultInfo res;

    /**
     * 登录平台
     */
    private Platform accountPlatform;

    /**
     * Both dates are plain longs with no unit fixed here. An unset date reads as 0.
     */
    private long firstJoinDate;

    private long loginDate;

    private boolean firstJoin;

    /**
     * Every field is optional. Anything not set stays null, 0 or false in the built event.
     */
    public static final class LoginEventBuilder {
        private String platformUId;
        private String platformToken;
        private ResultInfo res;
        private Platform accountPlatform;
        private String thirdUId;
        private long firstJoinDate;
        private long loginDate;
        private boolean firstJoin;
        /**
         * The builder's constructor takes this, but no null check is made. The value goes straight
         * to setDLEventType.
         */
        private DLEventType eventType;

        /**
         * The type given here is replaced if eventType() is called later.
         */
        public LoginEventBuilder(DLEventType eventType) {
            this.eventType = eventType;
        }

        public LoginEventBuilder accountPlatform(Platform accountPlatform) {
            this.accountPlatform = accountPlatform;
            return this;
        }

        /**
         * Each call makes a new event from the builder's current values. One builder can make
         * several events, and they differ if setters are called between builds.
         */
        public LoginEvent build() {
            return new LoginEvent(this);
        }

        public LoginEventBuilder eventType(DLEventType eventType) {
            this.eventType = eventType;
            return this;
        }

        public LoginEventBuilder firstJoin(boolean firstJoin) {
            this.firstJoin = firstJoin;
            return this;
        }

        public LoginEventBuilder firstJoinDate(long firstJoinDate) {
            this.firstJoinDate = firstJoinDate;
            return this;
        }

        public LoginEventBuilder loginDate(long loginDate) {
            this.loginDate = loginDate;
            return this;
        }

        public LoginEventBuilder platformToken(String platformToken) {
            this.platformToken = platformToken;
            return this;
        }

        public LoginEventBuilder platformUId(String platformUId) {
            this.platformUId = platformUId;
            return this;
        }

        public LoginEventBuilder res(ResultInfo res) {
            this.res = res;
            return this;
        }

        public LoginEventBuilder thirdUId(String thirdUId) {
            this.thirdUId = thirdUId;
            return this;
        }
    }

    /**
     * Copies each builder field once. The event has no setters, so later builder calls never
     * change an event that is already built.
     */
    private LoginEvent(LoginEventBuilder builder) {
        // The type goes through the inherited setter. The other fields are plain assignments to
        // this class's own fields.
        setDLEventType(builder.eventType);
        platformUId = builder.platformUId;
        platformToken = builder.platformToken;
        res = builder.res;
        accountPlatform = builder.accountPlatform;
        thirdUId = builder.thirdUId;
        firstJoinDate = builder.firstJoinDate;
        loginDate = builder.loginDate;
        firstJoin = builder.firstJoin;
    }
}
