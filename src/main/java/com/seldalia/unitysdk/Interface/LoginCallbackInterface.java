/*
 * Callback carrying a result code, the request's unionId and a UserData value.
 */
package com.seldalia.unitysdk.Interface;

import com.seldalia.unitysdk.Class.DataClass.UserData;

public interface LoginCallbackInterface {
    void onCallback(int code, String unionId, UserData userData);
}
