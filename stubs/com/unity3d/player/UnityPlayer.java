/*
 * Stand-in for Unity's UnityPlayer (the Unity engine is not part of this code): each message for
 * the game's scripts is logged under the tag "UnityPlayer" as "object.method(args)", so a run or a
 * test can read what the game was sent.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String method, String args) {
        Log.i(TAG, gameObject + "." + method + "(" + args + ")");
    }
}
