/*
 * Stand-in for the Unity engine's host activity; the SDK looks for this class by name.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
