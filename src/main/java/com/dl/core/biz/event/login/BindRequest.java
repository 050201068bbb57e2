/*
 * Carries the inputs of a login-center bind operation as a value that cannot change once built.
 * The builder needs an event type up front and then collects the platform, UI host, ids and a
 * cache flag. build copies these into a new BindRequest, which exposes them through getters only.
 * Unlike the event classes in this package, it does not extend DLEvent, so the event type is an
 * ordinary field.
 */
package com.dl.core.biz.event.login;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.dl.core.model.DLEventType;
import com.dl.core.model.Platform;

/**
 * <p/>
 * Description:Login center bind event
 * <p/>
 */
public class BindRequest {
    private DLEventType dlEventType;
    private Platform accountPlatform;
    private Activity activity;
    private Fragment fragment;

    private String bindId;
    private String thirdId;

    /**
     * Defaults to false when the builder's ignoreCache method is never called.
     */
    private boolean ignoreCache;

    public boolean isIgnoreCache() {
        return ignoreCache;
    }

    /**
     * Copies each builder value at build time, so later changes to the builder do not affect
     * requests already built; values never set stay null.
     */
    private BindRequest(BindRequestBuilder builder) {
        this.dlEventType = builder.dlEventType;
        this.activity = builder.activity;
        this.fragment = builder.fragment;
        this.accountPlatform = builder.accountPlatform;
        this.bindId = builder.bindId;
        this.thirdId = builder.thirdId;
        this.ignoreCache = builder.ignoreCache;
    }

    public Platform getAccountPlatform() {
        return accountPlatform;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getBindId() {
        return bindId;
    }

    public DLEventType getDLEventType() {
        return dlEventType;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getThirdId() {
        return thirdId;
    }

    public static final class BindRequestBuilder {
        private DLEventType dlEventType;
        private Activity activity;
        private Fragment fragment;
        private Platform accountPlatform;
        private String bindId;
        private String thirdId;
        public boolean ignoreCache;

        /**
         * The event type is the only value required at construction; everything else is optional
         * and chainable.
         */
        public BindRequestBuilder(DLEventType dlEventType) {
            this.dlEventType = dlEventType;
        }

        public BindRequestBuilder accountPlatform(Platform accountPlatform) {
            this.accountPlatform = accountPlatform;
            return this;
        }

        public BindRequestBuilder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public BindRequestBuilder bindId(String bindId) {
            this.bindId = bindId;
            return this;
        }

        /**
         * Each call creates a new request, so one builder can produce several requests that share
         * the same settings.
         */
        public BindRequest build() {
            return new BindRequest(this);
        }

        public BindRequestBuilder fragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public BindRequestBuilder thirdId(String thirdId) {
            this.thirdId = thirdId;
            return this;
        }

        public BindRequestBuilder ignoreCache(boolean ignoreCache) {
            this.ignoreCache = ignoreCache;
            return this;
        }
    }
}
