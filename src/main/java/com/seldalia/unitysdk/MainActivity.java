/*
 * Bridges calls from a Unity game to Play68SdkManager and sends the asynchronous results back into
 * Unity as JSON strings. Most request methods first store the Unity callback function name and
 * payload in the manager's callback map under a unionId, then hand that id to the manager. The
 * callback interfaces wired in initInterface look that entry up by id, build a JSON object that
 * echoes code, payload and unionId, send it through UnitySendMessage, and remove the entry.
 * Android lifecycle events and activity results are forwarded to the manager.
 */
package com.seldalia.unitysdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.seldalia.unitysdk.Admob.AdMobManager;
import com.seldalia.unitysdk.Admob.IInterstitialAdCallback;
import com.seldalia.unitysdk.Admob.IRewardedVideoAdCallback;
import com.seldalia.unitysdk.Class.DataClass.UnityCallbackData;
import com.seldalia.unitysdk.Class.DataClass.UserData;
import com.seldalia.unitysdk.Interface.AdCallbackInterface;
import com.seldalia.unitysdk.Interface.BillingCallbackInterface;
import com.seldalia.unitysdk.Interface.LoginCallbackInterface;
import com.seldalia.unitysdk.Lib.Util;
import com.seldalia.unitysdk.Manager.GooglePlayLoginManager;
import com.seldalia.unitysdk.Manager.Play68SdkManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Created in onCreate through initInterface; the lifecycle forwards below check it for null,
     * but the Unity-facing methods use it directly.
     */
    public Play68SdkManager mPlay68SdkManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on Util logging for the whole process, so every bridge call below is logged.
        Util.ENABLE_LOG = true;
        // Runs after super.onCreate, because the manager is built from UnityPlayer.currentActivity
        // and the callbacks must be registered before any Unity request can complete.
        initInterface();
    }

    /**
     * Default Unity GameObject for results; it stays null until Unity calls setUnityObjectName,
     * and UnitySendMessage falls back to it when the function name carries no object prefix.
     */
    public String mUnityObjectName;

    // unityFuncName may be "objectName<split>funcName" to target another Unity object
    private void UnitySendMessage(String unityFuncName, String data) {
        Util.log("UnitySendMessage: " + unityFuncName + " " + data);
        // An empty function name means Unity asked for no reply, so the result is dropped rather
        // than sent to a blank method.
        if (TextUtils.isEmpty(unityFuncName)) { return; }
        String callbackName = mUnityObjectName;
        String splitChar = getString(R.string.string_split_char);
        if (unityFuncName.contains(splitChar)) {
            // String.split treats splitChar as a regular expression, not as literal text.
            String[] arr = unityFuncName.split(splitChar);
            // Only an exact two-part name is retargeted: "Shop<sep>OnBuy" goes to object "Shop",
            // method "OnBuy". "A<sep>B<sep>C" splits into three parts, so the whole string stays
            // the method name on mUnityObjectName.
            if (arr.length == 2) {
                callbackName = arr[0];
                unityFuncName = arr[1];
            }
        }
        UnityPlayer.UnitySendMessage(callbackName, unityFuncName,
                data);
    }

    /**
     * Reports a show, hide or close request that arrived without a unionId. It uses the same keys
     * as a normal ad callback, with the fixed error code and an empty unionId, so Unity can parse
     * both the same way.
     */
    private void UnityAdError(String unityFuncName, String data) {
        final JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("code", AdMobManager.ERROR_AD_CB_NAME_EMPTY);
            jsonData.put("payload", data);
            jsonData.put("unionId", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnitySendMessage(unityFuncName, jsonData.toString());
    }

    public void setUnityObjectName(String gameObjectName) {
        Util.log("setUnityObjectName: " + gameObjectName);
        mUnityObjectName = gameObjectName;
    }

    // region init

    private void initInterface() {
        // The three callback interfaces set below share one rule: the unionId they receive must
        // match an entry placed by putCallbackDataMap, or the result is only logged.
        mPlay68SdkManager = new Play68SdkManager(UnityPlayer.currentActivity);
        mPlay68SdkManager.setAdCallbackInterface(new AdCallbackInterface() {
            @Override
            public void onCallback(int code, String unionId) {
                final UnityCallbackData callbackData = mPlay68SdkManager.getCallbackDataMap(unionId);
                if (callbackData != null) {
                    final JSONObject jsObj = new JSONObject();
                    try {
                        jsObj.put("code", code);
                        jsObj.put("payload", callbackData.getPayload());
                        jsObj.put("unionId", unionId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UnitySendMessage(callbackData.getUnityFuncName(), jsObj.toString());
                    // The entry is removed only after sending, so each registration answers Unity
                    // once. A later callback with the same id finds nothing unless a show or hide
                    // call registers that id again.
                    mPlay68SdkManager.removeCallbackDataMap(unionId);
                }else{
                    Util.log("AdCallback callbackData null, unionId: " + unionId);
                }
            }
        });
        mPlay68SdkManager.setLoginCallbackInterface(new LoginCallbackInterface() {
            @Override
            public void onCallback(int code, String unionId, UserData userData) {
                UnityCallbackData callbackData = mPlay68SdkManager.getCallbackDataMap(unionId);
                if (callbackData == null) {
                    Util.log("LoginCallback callbackData null, unionId: " + unionId);
                    return;
                }

                final JSONObject jsObj = new JSONObject();

                // A null user becomes an empty Google Play user, so getType and getId below cannot
                // throw and the callback still reaches Unity.
                if (userData == null) {
                    userData = new UserData("", "", "", GooglePlayLoginManager.LOGIN_TYPE);
                }

                // Only Google Play users fill the JSON. For any other type, Unity receives "{}"
                // with no code or payload.
                if (userData.getType().equals(GooglePlayLoginManager.LOGIN_TYPE)) {
                    try {
                        jsObj.put("code", code);
                        jsObj.put("payload", callbackData.getPayload());
                        jsObj.put("unionId", unionId);
                        jsObj.put("id", userData.getId());
                        jsObj.put("name", userData.getName());
                        jsObj.put("avatar", userData.getAvatar());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Called with the user id for every login result, including failures, where the id
                // is the empty string from the substitute user.
                mPlay68SdkManager.unionPolicy(userData.getId());
                UnitySendMessage(callbackData.getUnityFuncName(), jsObj.toString());
                mPlay68SdkManager.removeCallbackDataMap(unionId);
            }
        });
        // Both billing callbacks build the same envelope; they differ only in whether "data" holds
        // a single JSON object or a JSON array.
        mPlay68SdkManager.setBillingCallbackInterface(new BillingCallbackInterface() {
            @Override
            public void onCallback(int code, String unionId, JSONObject jsonObject) {
                UnityCallbackData callbackData = mPlay68SdkManager.getCallbackDataMap(unionId);
                if (callbackData == null) {
                    Util.log("BillingCallback callbackData null, unionId: " + unionId);
                    return;
                }
                final JSONObject jsObj = new JSONObject();
                try {
                    jsObj.put("code", code);
                    jsObj.put("payload", callbackData.getPayload());
                    jsObj.put("data", jsonObject);
                    jsObj.put("unionId", unionId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnitySendMessage(callbackData.getUnityFuncName(), jsObj.toString());
                mPlay68SdkManager.removeCallbackDataMap(unionId);
            }

            @Override
            public void onCallbackList(int code, String unionId, JSONArray jsonArray) {
                UnityCallbackData callbackData = mPlay68SdkManager.getCallbackDataMap(unionId);
                if (callbackData == null) {
                    Util.log("BillingCallback callbackData null, unionId: " + unionId);
                    return;
                }
                final JSONObject jsObj = new JSONObject();
                try {
                    jsObj.put("code", code);
                    jsObj.put("payload", callbackData.getPayload());
                    jsObj.put("data", jsonArray);
                    jsObj.put("unionId", unionId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnitySendMessage(callbackData.getUnityFuncName(), jsObj.toString());
                mPlay68SdkManager.removeCallbackDataMap(unionId);
            }
        });
    }

    // endregion

    @Override
    public void onResume() {
        super.onResume();
        // The guards cover lifecycle calls that arrive if initInterface did not complete.
        if (mPlay68SdkManager != null)
            mPlay68SdkManager.onResume();
    }

    @Override
    public void onDestroy() {
        // The manager is released before super.onDestroy, while the activity is still fully alive.
        if (mPlay68SdkManager != null)
            mPlay68SdkManager.onDestroy();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlay68SdkManager != null)
            mPlay68SdkManager.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPlay68SdkManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mPlay68SdkManager != null) {
            mPlay68SdkManager.onBackPressed();
        }
    }

    // region Play68SdkManager
    public void onReady(String unityCbFunc, String payload) {
        Util.log("onReady " + unityCbFunc + " " + payload);
        // Every registration with a null id returns a fresh unionId. Here the id only routes the
        // reply; Unity does not supply it.
        String unionId = mPlay68SdkManager.putCallbackDataMap(null, unityCbFunc, payload);
        mPlay68SdkManager.onReady(unionId);
    }

    public void logEvent(String eventName, String valueToSum, String parameters) {
        Util.log("logEvent " + eventName + " valueToSum: " + valueToSum + " parameters: " + parameters);
        mPlay68SdkManager.logEvent(eventName, valueToSum, parameters);
    }

    public void logEvent(String eventName) {
        Util.log("logEvent " + eventName);
        // The single-argument form sends null for both the value to sum and the parameters.
        mPlay68SdkManager.logEvent(eventName, null, null);
    }

    public void googlePlayLogin(String unityCbFunc, String payload) {
        Util.log("googlePlayLogin: " + unityCbFunc + " " + payload);
        String unionId = mPlay68SdkManager.putCallbackDataMap(null, unityCbFunc, payload);
        mPlay68SdkManager.googlePlayLogin(unionId);
    }

    public void getPurchasesAsync(String unityCbFunc, String payload) {
        Util.log("getPurchasesAsync " + unityCbFunc + " " + payload);
        String unionId = mPlay68SdkManager.putCallbackDataMap(null, unityCbFunc, payload);
        mPlay68SdkManager.getPurchasesAsync(unionId);
    }

    public void consumePurchaseAsync(String unityCbFunc, String payload, String token) {
        Util.log("consumePurchaseAsync " + unityCbFunc + " " + payload + " " + token);
        String unionId = mPlay68SdkManager.putCallbackDataMap(null, unityCbFunc, payload);
        mPlay68SdkManager.consumePurchaseAsync(token, unionId);
    }

    public void purchaseAsync(String unityCbFunc, String payload, String productId) {
        Util.log("purchaseAsync " + unityCbFunc + " " + payload + " " + productId);
        String unionId = mPlay68SdkManager.putCallbackDataMap(null, unityCbFunc, payload);
        // The payload is stored for the callback and also passed to the purchase itself.
        mPlay68SdkManager.purchaseAsync(productId, payload, unionId);
    }

    public void getCatalogAsync(String unityCbFunc, String payload, String products) {
        Util.log("getCatalogAsync " + unityCbFunc + " " + payload + " " + products);
        String unionId = mPlay68SdkManager.putCallbackDataMap(null, unityCbFunc, payload);
        // The product list is forwarded as the raw string Unity sent; no parsing happens here.
        mPlay68SdkManager.getCatalogAsync(products, unionId);
    }

    public void loadTestSuite(String payload) {
        Util.log("loadTestSuite " + payload);
        // No callback entry is registered, so nothing is reported back to Unity.
        mPlay68SdkManager.loadTestSuite(payload);
    }

    public void share(String image, String text, String uid) {
        // Logs the image length instead of its content.
        Util.log("share " + image.length() + " text: " + text + " uid: " + uid);
        mPlay68SdkManager.share(image, text, uid);
    }

    public void openMarket(String packageName) {
        Util.log("openMarket " + packageName);
        mPlay68SdkManager.openMarket(packageName);
    }

    public void feedback() {
        Util.log("feedback");
        mPlay68SdkManager.feedback();
    }

    public void policy() {
        Util.log("policy");
        mPlay68SdkManager.policy();
    }

    public void giveMarking() {
        Util.log("giveMarking");
        mPlay68SdkManager.giveMarking();
    }

    public void support() {
        Util.log("support");
        mPlay68SdkManager.support();
    }

    public void sendMailTo(String eMail, String subject) {
        Util.log("sendMailTo " + eMail + " subject: " + subject);
        mPlay68SdkManager.sendMailTo(eMail, subject);
    }

    public void setAdNumMax(String adNumMax) {
        Util.log("setAdNumMax: " + adNumMax);
        // A non-numeric string makes parseInt throw NumberFormatException. A result of 0 or less,
        // such as "0" or "-3", leaves the manager's limit unchanged.
        int adMaxNum = Integer.parseInt(adNumMax);
        if (adMaxNum > 0) {
            mPlay68SdkManager.setAdMaxNum(adMaxNum);
        }
    }

    public void getRewardedAd(String unityCbFunc, String payload, String admobUnitId) {
        Util.log("getRewardedAd " + unityCbFunc + " " + payload + " " + admobUnitId);
        // The callback key is new and becomes the ad's unionId; the AdMob unit id from Unity is
        // passed only on the non-auto-load path.
        String cbUnionId = mPlay68SdkManager.putCallbackDataMap(null, unityCbFunc, payload);
        if (Play68SdkManager.AUTO_LOAD_REWARDED) {
            mPlay68SdkManager.getRewardedVideoAsyncV4( cbUnionId);
        } else {
            mPlay68SdkManager.getRewardedVideoAsyncV3(cbUnionId, admobUnitId);
        }

    }

    public void showRewardedAd(String unityCbFunc, String payload, String unionId) {
        Util.log("showRewardedAd " + unityCbFunc + " " + payload + " " + unionId);
        // The unionId comes from the unionId field of an earlier get callback. Without it there is
        // nothing to show, so Unity gets the error JSON on the same callback function.
        if (TextUtils.isEmpty(unionId)) {
            UnityAdError(unityCbFunc, payload);
            return;
        }
        // Registers the existing id again, so the show result goes to this call's function and
        // payload, replacing any entry still stored for the load. The returned id is not needed
        // here.
        mPlay68SdkManager.putCallbackDataMap(unionId, unityCbFunc, payload);
        if (Play68SdkManager.AUTO_LOAD_REWARDED) {
            // The callback type name tells the shared show method which kind of ad the id refers
            // to.
            mPlay68SdkManager.showAsyncV4( unionId,IRewardedVideoAdCallback.name);
        } else {
            mPlay68SdkManager.showAsyncV3( unionId,IRewardedVideoAdCallback.name);
        }
    }

    public void getInterstitialAd(String unityCbFunc, String payload, String admobUnitId) {
        Util.log("getInterstitialAd " + unityCbFunc + " " + payload + " " + admobUnitId);
        // As on getRewardedAd's V3 path, a fresh callback key is created and Unity's AdMob unit id
        // is passed alongside it.
        String cbUnionId = mPlay68SdkManager.putCallbackDataMap(null, unityCbFunc, payload);
        mPlay68SdkManager.getInterstitialAdAsyncV3(cbUnionId, admobUnitId);
    }

    public void showInterstitialAd(String unityCbFunc, String payload, String unionId) {
        Util.log("showInterstitialAd " + unityCbFunc + " " + payload + " " + unionId);
        if (TextUtils.isEmpty(unionId)) {
            UnityAdError(unityCbFunc, payload);
            return;
        }
        mPlay68SdkManager.putCallbackDataMap(unionId, unityCbFunc, payload);
        // Interstitials always take the V3 path; AUTO_LOAD_REWARDED affects only rewarded ads.
        mPlay68SdkManager.showAsyncV3( unionId,IInterstitialAdCallback.name);
    }
    // endregion

    public void showBannerAd(String unityCbFunc, String payload, String unionId, String position) {
        Util.log("showBannerAd " + unityCbFunc + " " + payload + " " + unionId + " " + position);
        // Banner show, hide and close all follow the showRewardedAd pattern: reject an empty id,
        // then re-register callback data under it before calling the manager.
        if (TextUtils.isEmpty(unionId)) {
            UnityAdError(unityCbFunc, payload);
            return;
        }
        mPlay68SdkManager.putCallbackDataMap(unionId, unityCbFunc, payload);
        // The position string from Unity is passed through unparsed.
        mPlay68SdkManager.showBannerAsyncV3(unionId,  position);
    }

    public void getBannerAd(String unityCbFunc, String payload, String admobUnitId) {
        Util.log("getBannerAd " + unityCbFunc + " " + payload + " " + admobUnitId);
        String cbUnionId = mPlay68SdkManager.putCallbackDataMap(null, unityCbFunc, payload);
        // As with interstitials, a new callback key is created and Unity's AdMob unit id is passed
        // with it to load the banner.
        mPlay68SdkManager.getBannerAsyncV3(cbUnionId, admobUnitId);
    }

    public void hideBannerAd(String unityCbFunc, String payload, String unionId) {
        Util.log("hideBannerAd " + unityCbFunc + " " + payload + " " + unionId);
        if (TextUtils.isEmpty(unionId)) {
            UnityAdError(unityCbFunc, payload);
            return;
        }
        mPlay68SdkManager.putCallbackDataMap(unionId, unityCbFunc, payload);
        mPlay68SdkManager.hideBannerAsyncV3(unionId);
    }

    public void closeBannerAd(String unityCbFunc, String payload, String unionId) {
        Util.log("closeBannerAd " + unityCbFunc + " " + payload + " " + unionId);
        if (TextUtils.isEmpty(unionId)) {
            UnityAdError(unityCbFunc, payload);
            return;
        }
        mPlay68SdkManager.putCallbackDataMap(unionId, unityCbFunc, payload);
        mPlay68SdkManager.closeBannerAsyncV3(unionId);
    }

    public void clipboardText(String text) {
        Util.log("clipboardText " + text);
        // Like the other fire-and-forget calls, this registers no callback.
        mPlay68SdkManager.clipboardText(text);
    }

    public String getLocale() {
        // Returns synchronously to the Unity caller, so no callback map entry is involved.
        return mPlay68SdkManager.getLocale();
    }

    public String getCountryCode() {
        // Also synchronous; the manager supplies the value directly.
        return mPlay68SdkManager.getCountryCode();
    }
}
