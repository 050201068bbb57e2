/*
 * Lifecycle callbacks of the game application, the main game activity and the SDK's own
 * activities; EventManager's handler acts on some of them and ignores the rest, such as the pause
 * and stop types.
 */
package com.dl.core.model;

public enum GameLifeEventType {
    onGameApplicationCreate, onReqPermissionsResult,
    onMainActivityCreate, onMainActivityStart, onMainActivityRestart, onMainActivityResume, onMainActivityResult, onMainActivityPause,
    onMainActivityStop, onMainActivityDestroy, onMainWindowFocusChanged, onMainActivityBackPressed, onGameActivityExit,
    onDlSdkActivityCreate, onDlSdkActivityStart, onDlSdkActivityRestart, onDlSdkActivityResume, onDlSdkActivityResult,
    onDlSdkActivityPause, onDLSdkActivityStop, onDlSdkActivityDestroy, onDlSdkWindowFocusChanged, onDlSdkActivityBackPressed
}
