/*
 * Immutable carrier for one lifecycle callback of the game application or its activities, built
 * with GameLifeEventBuilder and handled by EventManager's subscriber. The type decides which other
 * fields matter: the permission-result type reads requestCode, permissions and grantResults, and
 * the focus types read hasFocus. Fields never set on the builder stay null, zero or false.
 */
package com.dl.core.event;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.dl.core.model.GameLifeEventType;

public class GameLifeEvent {

    private GameLifeEventType   lifeEventType;
    private Application         application;
    private Activity            activity;
    private boolean             hasFocus;
    private int                 requestCode;
    private int                 resultCode;
    /**
     * Intent passed with an activity result; null unless it was set on the builder.
     */
    private Intent              data;
    /**
     * The arrays are stored by reference, not copied, so later changes the caller makes to them
     * show through.
     */
    private String[]            permissions;
    private int[]               grantResults;

    public Activity getActivity() {
        return activity;
    }

    public Application getApplication() {
        return application;
    }

    public Intent getData() {
        return data;
    }

    public GameLifeEventType getGameLifeEventType() {
        return lifeEventType;
    }

    public int[] getGrantResults() {
        return grantResults;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public boolean isHasFocus() {
        return hasFocus;
    }


    /**
     * Returns Object's default class-and-hash string followed by " Type:" and the lifecycle type.
     */
    @NonNull
    @Override
    public String toString() {
        return super.toString() + " Type:" + lifeEventType;
    }

    /**
     * Reached only through the builder; it copies each field once, so changing the builder after
     * build does not affect events already built.
     */
    private GameLifeEvent(GameLifeEventBuilder builder) {
        lifeEventType = builder.lifeEventType;
        application = builder.application;
        activity = builder.activity;
        hasFocus = builder.hasFocus;
        requestCode = builder.requestCode;
        resultCode = builder.resultCode;
        data = builder.data;
        permissions = builder.permissions;
        grantResults = builder.grantResults;
    }


    /**
     * Each setter returns the builder for chaining; nothing is validated, so build accepts any
     * combination of fields.
     */
    public static final class GameLifeEventBuilder {
        private GameLifeEventType   lifeEventType;
        private Application         application;
        private Activity            activity;
        private boolean             hasFocus;
        private int                 requestCode;
        private int                 resultCode;
        private Intent              data;
        private String[]            permissions;
        private int[]               grantResults;

        public GameLifeEventBuilder activity(Activity val) {
            activity = val;
            return this;
        }

        public GameLifeEventBuilder application(Application val) {
            application = val;
            return this;
        }

        public GameLifeEvent build() {
            return new GameLifeEvent(this);
        }

        public GameLifeEventBuilder data(Intent val) {
            data = val;
            return this;
        }

        public GameLifeEventBuilder grantResults(int[] val) {
            grantResults = val;
            return this;
        }

        public GameLifeEventBuilder hasFocus(boolean val) {
            hasFocus = val;
            return this;
        }

        /**
         * The setter name differs from the field's name; the value set here is what
         * getGameLifeEventType returns.
         */
        public GameLifeEventBuilder lifecycleEventType(GameLifeEventType val) {
            lifeEventType = val;
            return this;
        }

        public GameLifeEventBuilder permissions(String[] val) {
            permissions = val;
            return this;
        }

        public GameLifeEventBuilder requestCode(int val) {
            requestCode = val;
            return this;
        }

        public GameLifeEventBuilder resultCode(int val) {
            resultCode = val;
            return this;
        }
    }
}
