package com.seldalia.unitysdk.Interface;

/**
 * Handed in by the caller through Play68SdkManager.setCustomLogEventHandler; gets the raw strings.
 */
public interface CustomLogEventHandler {
    void logEvent(String eventName, String eventValue, String params);
}
