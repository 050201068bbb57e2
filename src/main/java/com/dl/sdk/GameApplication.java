/*
 * Hooks the SDK into the application: the base context goes through GameHelper's locale handling,
 * and GameHelper is registered for activity lifecycle callbacks.
 */
package com.dl.sdk;

import android.content.Context;

import com.dl.core.app.SdkApplication;

/**
 * SDK 入口
 */
public class GameApplication extends SdkApplication {

    @Override
    public void attachBaseSdkContext(Context base) {
        GameHelper.getInstance().attachBaseContext(base);
    }

    @Override
    public void onSdkCreate() {
        //SDK相关方法处理
        registerActivityLifecycleCallbacks(GameHelper.getInstance());

    }

}
