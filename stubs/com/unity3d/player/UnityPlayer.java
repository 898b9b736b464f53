// Stand-in for Unity's host class, which the game's Unity runtime provides: only the member
// that the plug-in uses. It is compiled with the plug-in and left out of its jar.
package com.unity3d.player;

import android.app.Activity;

/**
 * Unlike Unity's runtime, nothing here sets currentActivity, so each test must assign it itself.
 */
public class UnityPlayer {
    /** The game's activity, set by the host before the plug-in is called. */
    public static Activity currentActivity;
}
