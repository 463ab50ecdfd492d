/*
 * Stand-in for the Unity engine's WWW class; the SDK looks for this class by name.
 */
package com.unity3d.player;

public class WWW {
}
