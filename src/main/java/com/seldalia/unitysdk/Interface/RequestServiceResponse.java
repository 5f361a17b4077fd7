/*
 * Callback that receives a success flag and a response string.
 */
package com.seldalia.unitysdk.Interface;

public interface RequestServiceResponse {
    void onResponse(Boolean success, String res);
}
