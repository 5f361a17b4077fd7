// Stand-in for Unity's UnityPlayer (not served): holds the current activity and delivers
// UnitySendMessage to the host by logging "gameObject.methodName(message)" under tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
