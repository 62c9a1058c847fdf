package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's player, which is not rebuilt: holds the current activity and logs each
 * message sent to a Unity object.
 */
public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		// Only logs, unlike Unity, which calls the named method on the object.
		Log.i("Unity", gameObject + "." + methodName + ": " + message);
	}

}
