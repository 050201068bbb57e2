/*
 * Describes an OBB download event as a Context, a free-form data map and an ObbEventType, and
 * cannot change once built. ObbEventBuilder gathers these values, and build passes them to the
 * private constructor. The constructor copies them into fields that only have getters.
 */
package com.dl.core.biz.event.obb;

import android.content.Context;

import java.util.Map;

/**
 * <p/>
 * Description:obb事件
 * <p/>
 */
public class ObbEvent {
    public Context getContext() {
        return context;
    }

    public Map<String, Object> getData() {
        return data;
    }

    private Context context;
    private Map<String, Object> data;

    public ObbEventType getDlObbEventType() {
        return dlObbEventType;
    }

    private ObbEventType dlObbEventType;


    public static final class ObbEventBuilder {
        private Context context;
        private Map<String, Object> data;
        private ObbEventType obbEventType;

        public ObbEventBuilder() {
        }

        public ObbEvent build() {
            return new ObbEvent(this);
        }

        public ObbEventBuilder context(Context context) {
            this.context = context;
            return this;
        }

        /**
         * The map is kept as the same reference, so changes the caller later makes to it stay
         * visible through getData.
         */
        public ObbEventBuilder data(Map<String, Object> data) {
            this.data = data;
            return this;
        }

        public ObbEventBuilder obbEventType(ObbEventType obbEventType) {
            this.obbEventType = obbEventType;
            return this;
        }
    }

    /**
     * Any value left unset on the builder is null here; the builder's obbEventType becomes
     * dlObbEventType.
     */
    private ObbEvent(ObbEventBuilder builder) {
        context = builder.context;
        dlObbEventType = builder.obbEventType;
        data = builder.data;
    }


    /**
     * Each constant's typeName is the same text as its constant name, e.g. OBB_UPDATE_PROGRESS has
     * typeName "OBB_UPDATE_PROGRESS".
     */
    public enum ObbEventType {
        OBB_START_DOWNLOAD("OBB_START_DOWNLOAD"),
        OBB_CONTINUE_DOWNLOAD("OBB_CONTINUE_DOWNLOAD"),
        OBB_CONNECTION_LOST("OBB_CONNECTION_LOST"),
        OBB_UPDATE_PROGRESS("OBB_UPDATE_PROGRESS"),
        OBB_CLOSE_DIALOG("OBB_CLOSE_DIALOG");


        ObbEventType(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }

        private String typeName;
    }

}
