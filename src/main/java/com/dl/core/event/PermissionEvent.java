/*
 * Permission event built through PermissionEventBuilder, whose constructor takes the DLEventType
 * that is passed on to DLEvent. It carries the activity, the requested permissions, a boolean
 * result array and a description; only the description can change after build.
 */
package com.dl.core.event;

import android.app.Activity;

import com.dl.core.model.DLEventType;

public class PermissionEvent extends DLEvent {

    private String[] permissions;
    private boolean[] results;
    private Activity activity;
    private String des;

    public Activity getActivity() {
        return activity;
    }

    public String getDes() {
        return des;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public boolean[] getResults() {
        return results;
    }

    public void setDes(String des) {
        this.des = des;
    }

    private PermissionEvent() {
    }

    /**
     * Passes the builder's type to DLEvent, so whoever creates the builder fixes the event type;
     * the arrays are taken by reference.
     */
    private PermissionEvent(PermissionEventBuilder builder) {
        super(builder.type);
        activity = builder.activity;
        permissions = builder.permissions;
        results = builder.results;
        des = builder.des;
    }


    public static final class PermissionEventBuilder {
        private Activity activity;
        private String[] permissions;
        private boolean[] results;
        private String des;
        private DLEventType type;


        /**
         * The type is the builder's only required value; fields not set later stay null in the
         * built event.
         */
        public PermissionEventBuilder(DLEventType type) {
            this.type = type;
        }

        public PermissionEventBuilder activity(Activity val) {
            activity = val;
            return this;
        }

        public PermissionEvent build() {
            return new PermissionEvent(this);
        }

        public PermissionEventBuilder des(String val) {
            des = val;
            return this;
        }

        public PermissionEventBuilder permissions(String[] val) {
            permissions = val;
            return this;
        }

        public PermissionEventBuilder results(boolean[] val) {
            results = val;
            return this;
        }
    }
}
