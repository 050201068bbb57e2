/*
 * Stand-in for Unity's UnityPlayerActivity (the Unity engine is not part of this code): a plain
 * Activity, so the game activity runs without the engine.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
