/*
 * Share result event holding the platform name and a ResultInfo, built through
 * ShareResultEventBuilder.
 */
package com.dl.core.event;

import com.dl.core.model.DLEventType;
import com.dl.core.tool.entity.ResultInfo;

public class ShareResultEvent extends DLEvent {

    private String platform;
    private ResultInfo res;


    private ShareResultEvent(ShareResultEventBuilder builder) {
        // The type is always DL_SHARE_RES, the counterpart of the DL_SHARE_REQ that ShareEvent
        // sets.
        setDLEventType(DLEventType.DL_SHARE_RES);
        platform = builder.platform;
        res = builder.res;
    }


    public String getPlatform() {
        return platform;
    }

    public ResultInfo getRes() {
        return res;
    }

    public static final class ShareResultEventBuilder {
        private String platform;
        private ResultInfo res;

        /**
         * A platform or result not set on the builder stays null in the event.
         */
        public ShareResultEvent build() {
            return new ShareResultEvent(this);
        }

        public ShareResultEventBuilder platform(String val) {
            platform = val;
            return this;
        }

        public ShareResultEventBuilder res(ResultInfo val) {
            res = val;
            return this;
        }
    }
}
