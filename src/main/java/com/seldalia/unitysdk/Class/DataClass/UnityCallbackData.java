/*
 * Holds the name of a Unity function and the string payload passed to it; the constructor takes
 * the name first, then the payload.
 */
package com.seldalia.unitysdk.Class.DataClass;

public class UnityCallbackData {
    public String payload;
    public String unityFuncName;

    public UnityCallbackData(String name, String data) {
        this.unityFuncName = name;
        this.payload = data;
    }

    public String getPayload() { return payload; }
    public String getUnityFuncName() { return unityFuncName; }
}
