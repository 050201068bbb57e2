/*
 * Share request event created through ShareEventBuilder; it carries the target platform name, the
 * content to share and the activity.
 */
package com.dl.core.event;

import android.app.Activity;

import com.dl.core.model.DLEventType;
import com.dl.core.share.ShareInfo;

/**
 * 分享事件
 */
public class ShareEvent extends DLEvent {
    private String platform;
    private ShareInfo dlShareObject;
    private Activity activity;

    private ShareEvent(ShareEventBuilder builder) {
        // The type is always DL_SHARE_REQ; the builder offers no way to choose another.
        setDLEventType(DLEventType.DL_SHARE_REQ);
        platform = builder.platform;
        activity = builder.activity;
        dlShareObject = builder.dlShareObject;
    }

    public Activity getActivity() {
        return activity;
    }

    public ShareInfo getDLShareObject() {
        return dlShareObject;
    }

    public String getPlatform() {
        return platform;
    }


    /**
     * Values are copied into the event once, at build time; any field not set before build stays
     * null.
     */
    public static final class ShareEventBuilder {
        private String platform;
        private ShareInfo dlShareObject;
        private Activity activity;

        public ShareEventBuilder() {
        }

        public ShareEventBuilder activity(Activity val) {
            activity = val;
            return this;
        }

        public ShareEvent build() {
            return new ShareEvent(this);
        }

        public ShareEventBuilder dlShareObject(ShareInfo val) {
            dlShareObject = val;
            return this;
        }

        public ShareEventBuilder platform(String val) {
            platform = val;
            return this;
        }
    }
}
