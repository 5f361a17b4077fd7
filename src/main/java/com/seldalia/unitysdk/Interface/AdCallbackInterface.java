package com.seldalia.unitysdk.Interface;

public interface AdCallbackInterface {
    /**
     * code is 0 on success or an AdMobManager.ERROR_XXX value; unionId names the ad request.
     */
    void onCallback(int code, String unionId);
}
