/*
 * Bridges a Unity game to Android native services: ads through AdMobManager, Google Play billing
 * through BillingManager, analytics sent to Firebase, Facebook, AppsFlyer and GameAnalytics, plus
 * sharing, clipboard, mail, store links and SDK dialogs. The constructor reads string resources,
 * and each optional service is switched on only when its resources are non-empty, so an
 * unconfigured service leaves its manager null or its flag false. Unity calls the public methods
 * with a callback name (cbName), and results come back through the callback interfaces set by the
 * setters, tagged with that name. Billing calls need onReady to have created mBillingManager
 * first; until then they report -1. SKU details fetched by catalog or purchase lookups are cached
 * in mSkuDetailsMap and reused when purchasing and when reporting revenue.
 */
package com.seldalia.unitysdk.Manager;

import sdk.analytics.tracking.core.AnalyticsManager;
import sdk.analytics.tracking.core.AppsFlyerConversionCallback;
import sdk.analytics.tracking.core.PurchaseValidatorListener;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.facebook.appevents.AppEventsLogger;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldalia.unitysdk.Admob.AdMaxNum;
import com.seldalia.unitysdk.Admob.AdMobManager;
import com.seldalia.unitysdk.Admob.IInterstitialAdCallback;
import com.seldalia.unitysdk.Admob.IRewardedVideoAdCallback;
import com.seldalia.unitysdk.Class.DataClass.UnityCallbackData;
import com.seldalia.unitysdk.Class.DataClass.UserData;
import com.seldalia.unitysdk.Class.SelfDialog;
import com.seldalia.unitysdk.Interface.AdCallbackInterface;
import com.seldalia.unitysdk.Interface.BillingCallbackInterface;
import com.seldalia.unitysdk.Interface.CustomLogEventHandler;
import com.seldalia.unitysdk.Interface.LoginCallbackInterface;
import com.seldalia.unitysdk.Interface.RequestServiceResponse;
import com.seldalia.unitysdk.Lib.Device;
import com.seldalia.unitysdk.Lib.Share;
import com.seldalia.unitysdk.Lib.ShortUri;
import com.seldalia.unitysdk.Lib.Util;
import com.seldalia.unitysdk.R;
import com.seldalia.unitysdk.Service.RequestService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Play68SDK的主要管理类
 */

public class Play68SdkManager {

    /**
     * 包名
     */
    public static String PACKAGE_NAME = "";
    /**
     * 设备id
     */
    public static String DEVICE_ID = "";
    /**
     * 邮箱占位符
     */
    public static String MAIL_TAG = "#MAIL#";

    public static String entryPointData = "";

    /**
     * Stays null when the gms_ads_application_id resource is empty, so every ad method checks for
     * null and then does nothing.
     */
    public AdMobManager mAdMobManager;
    /**
     * Created in the constructor before initAdMobManager, which passes it to AdMobManager;
     * setAdMaxNum later writes one limit into all three of its ad kinds.
     */
    public AdMaxNum mAdMaxNum;
    /**
     * Holds the analytics clients and the enabled flags set in initAnalyticsManager; logEvent,
     * share and _onIabPurchaseFinished branch on those flags.
     */
    public AnalyticsManager mAnalyticsManager;
    /**
     * Null until onReady runs and null again after onDestroy; every billing entry point checks it
     * and reports code -1 to its cbName while it is null.
     */
    public BillingManager mBillingManager;
    /**
     * When this is null, billingCallback and billingCallbackList drop their results without any
     * report.
     */
    public BillingCallbackInterface mBillingCallbackInterface;
    /**
     * Replaced by a new instance on each googlePlayLogin call; onActivityResult hands the login
     * result to whichever instance is current.
     */
    public GooglePlayLoginManager mGooglePlayLoginManager;
    public AdCallbackInterface mAdCallbackInterface;
    /**
     * Receives every logEvent call with the raw, unparsed params, even when mAnalyticsManager is
     * null.
     */
    public CustomLogEventHandler mCustomLogEventHandler = null;
    public LoginCallbackInterface mLoginCallbackInterface;

    /**
     * Keyed by SKU id; getCatalogAsync and the lookup in purchaseAsync fill it, purchaseAsync and
     * onIabPurchaseFinished read it, and nothing in this class removes entries.
     */
    public Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();

    public Activity mActivity;

    /**
     * Separator placed between the signature and the Base64 receipt in each signedRequest, and
     * also handed to BillingManager through getBillSP. Example: signature "abc" gives "abc--GP--"
     * followed by the Base64 of the purchase JSON.
     */
    public String billSP = "--GP--";
    /**
     * Saved by googlePlayLogin and passed on in onActivityResult, so the login result reaches
     * Unity under the name of the latest login call.
     */
    public String mGooglePlayLoginCbName;

    /**
     * 广告是否自动加载激励广告
     */
    public static boolean AUTO_LOAD_REWARDED = false;

    /**
     * 通过Unity回调原生的自定义回调数据
     */
    public Map<String, UnityCallbackData> mCallbackDataMap = new HashMap<>();

    /**
     * Set true only on the UI thread when unionPolicy's server reply asks for the dialog;
     * acceptPolicy clears it, so one shown dialog sends at most one acceptance.
     */
    public boolean acceptPolicyCall = false;
    /**
     * Saved by unionPolicy before its request; acceptPolicy sends nothing while it is empty.
     */
    public String policyUid = "";

    /**
     * 构造函数
     * @param activity 调用原生的activity
     */
    public Play68SdkManager(Activity activity) {
        // mActivity must be set first because every later step reads resources through it, and
        // mAdMaxNum must exist before initAdMobManager passes it to AdMobManager.
        mActivity = activity;
        mAdMaxNum = new AdMaxNum();

        // PACKAGE_NAME and DEVICE_ID are static, so each new instance overwrites the values every
        // other instance sees.
        PACKAGE_NAME = mActivity.getApplication().getPackageName();
        DEVICE_ID = Device.getDeviceId(activity);
        // Stored before any policy request, since both unionPolicy and acceptPolicy go through
        // RequestService.
        RequestService.POLICY_API = mActivity.getString(R.string.union_policy_api);

        // Analytics starts first and logs the "open" events; ads start after it.
        initAnalyticsManager();
        initAdMobManager();
    }

    /**
     * Starts a Play purchase for already known SKU details. The anonymous callback hands
     * BillingManager billSP and cbData as the developer payload, and routes each finished purchase
     * and each purchase list back under the captured cbName.
     */
    private void _doPurchaseFlow(SkuDetails skuDetails, final String cbData, final String cbName){
        mBillingManager.initiatePurchaseFlow(skuDetails, new BillingManager.PurchaseUpdatedCallback() {
            @Override
            public String getBillSP() {
                return billSP;
            }

            @Override
            public String getDeveloperPayload() {
                return cbData;
            }

            @Override
            public void onIabPurchaseFinished(Purchase purchase) {
                // A single finished purchase goes only to revenue reporting; Unity learns of it
                // through billingCallbackList.
                Play68SdkManager.this.onIabPurchaseFinished(cbName, purchase);
            }

            @Override
            public void billingCallbackList(int responseCode, JSONArray purchases) {
                Play68SdkManager.this.billingCallbackList(responseCode, cbName, purchases);
            }
        });
    }

    /**
     * 获取当前手机系统设置的语言
     * @return 语言
     */
    private Locale _local() {
        // From API 24 the first entry of the locale list is the user's top language; older
        // versions only have the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return mActivity.getResources().getConfiguration().getLocales().get(0);
        } else {
            return mActivity.getResources().getConfiguration().locale;
        }
    }

    /**
     * Reports one completed purchase as revenue to each enabled analytics service; with no
     * analytics manager nothing is sent.
     */
    private void _onIabPurchaseFinished(SkuDetails skuDetails, Purchase purchase){
        if (mAnalyticsManager == null) {
            return ;
        }

        // Micros divided by 10000 give cents, for example 1990000 micros gives 199, sent to
        // AppsFlyer as 1.99.
        int cents = (int)(skuDetails.getPriceAmountMicros() / 10000);
        String cc = skuDetails.getPriceCurrencyCode();
        String productName = skuDetails.getTitle();
        String sku = skuDetails.getSku();
        String receipt = purchase.getOriginalJson();
        String signature = purchase.getSignature();

        // GameAnalytics takes whole cents, so 1990000 micros is sent as 199.
        if (mAnalyticsManager.gameAnalyticsEnabled) {
            GameAnalytics.addBusinessEventWithCurrency(cc, cents, productName, sku, "cart", receipt,
                    "google_play", signature);
        }
        if (mAnalyticsManager.appsFlyerEnabled) {
            // 有公钥时交由AppsFlyer校验购买, 否则直接上报购买事件
            if (!TextUtils.isEmpty(mAnalyticsManager.appsFlyerPublicKey)) {
                // The validator listener is registered before the validation request so that it is
                // in place when the result arrives.
                AppsFlyerLib.getInstance().registerValidatorListener(mAnalyticsManager.activity,
                        new PurchaseValidatorListener(mAnalyticsManager));
                AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(
                        mAnalyticsManager.activity.getApplicationContext(), mAnalyticsManager.appsFlyerPublicKey,
                        signature, receipt, String.valueOf(cents / 100.0), cc, null);
            } else {
                // Without a public key the purchase is sent as a plain af_purchase event with no
                // receipt check; af_revenue is a double such as 1.99.
                HashMap<String, Object> eventValues = new HashMap<>();
                eventValues.put("af_revenue", cents / 100.0);
                eventValues.put("af_content_type", productName);
                eventValues.put("af_content_id", sku);
                eventValues.put("af_currency", cc);
                AppsFlyerLib.getInstance().trackEvent(mAnalyticsManager.activity.getApplicationContext(),
                        "af_purchase", eventValues);
            }
        }
    }

    /**
     * 广告初始化后的回调
     * @param code 广告状态码, 0 或者 AdMobManager.ERROR_XXX
     * @param cbName 广告tag
     */
    private void adCallback(int code, String cbName) {
        // Ads report 0 for loaded or closed and an AdMobManager error code otherwise; with no
        // interface set the report is dropped.
        if (mAdCallbackInterface != null) {
            mAdCallbackInterface.onCallback(code, cbName);
        }
    }

    private void autoLoadRewarded() {
        // Needs both the resource id and the ad manager; if either is missing only a log line is
        // written and nothing loads.
        String rewardId = mActivity.getString(R.string.gms_ads_auto_rewarded_id);
        if (!TextUtils.isEmpty(rewardId) && mAdMobManager != null) {
            mAdMobManager.autoLoadRewardedVideoAd(rewardId);
            return;
        }
        Util.log("AdMobAdId empty or AdMobManager null, auto load fail!");
    }

    /**
     * 计费(巨魔)回调
     * @param code 状态码
     * @param cbName 回调函数名
     * @param data 内容
     */
    private void billingCallback(int code, String cbName, JSONObject data) {
        // A null data object is swapped for an empty one so the interface never receives null.
        if (mBillingCallbackInterface != null) {
            if (data == null) {
                data = new JSONObject();
            }
            mBillingCallbackInterface.onCallback(code, cbName, data);
        }
    }

    /**
     * Package-private and called from _doPurchaseFlow's callback as well as from this class; a
     * null array becomes an empty one before delivery.
     */
    final void billingCallbackList(int code, String cbName, JSONArray datas) {
        if (mBillingCallbackInterface != null) {
            if (datas == null) {
                datas = new JSONArray();
            }
            mBillingCallbackInterface.onCallbackList(code, cbName, datas);
        }
    }

    /**
     * Without an AdMob app id this returns early, so mAdMobManager stays null and AppLovin is not
     * started.
     */
    private void initAdMobManager() {
        String appId = mActivity.getString(R.string.gms_ads_application_id);
        if (TextUtils.isEmpty(appId)) {
            Util.log("AdMobAppId empty, AdMobManager not init");
            return ;
        }

        // AUTO_LOAD_REWARDED is static and is only ever set to true here, so once an instance
        // turns it on it stays on for later instances.
        if (!TextUtils.isEmpty(mActivity.getString(R.string.gms_ads_auto_rewarded_id))) {
            AUTO_LOAD_REWARDED = true;
        }
        // AppLovin is started only when its resource string is non-empty.
        if (!TextUtils.isEmpty(mActivity.getString(R.string.applovin_sdk_init))) {
            AppLovinSdk.initializeSdk(mActivity);
        }

        String deviceId = mActivity.getString(R.string.gms_ads_test_device_id);
        // Ad events are mapped to adCallback codes; closed and loaded both report 0, so only the
        // tag and timing tell them apart.
        mAdMobManager = new AdMobManager(mActivity, mAdMaxNum, appId, deviceId) {
            @Override
            public void onClosed(final String cbName) {
                adCallback(0, cbName);
            }

            @Override
            public void onError(final String cbName, int errorType) {
                final int _errorType;
                // An error type of 0 is remapped to ERROR_AD_SERVER so that 0 keeps meaning
                // success for the receiver.
                if (errorType == 0) {
                    _errorType = AdMobManager.ERROR_AD_SERVER;
                } else {
                    _errorType = errorType;
                }
                // The no-argument Handler binds to the looper of the thread running onError, and
                // the error is reported 3000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adCallback(_errorType, cbName);
                    }
                }, 3000);
            }

            @Override
            public void onLoaded(final String cbName) {
                adCallback(0, cbName);
            }

        };

        // Auto loading starts only after mAdMobManager has been assigned, because autoLoadRewarded
        // checks it for null.
        if (AUTO_LOAD_REWARDED) {
            autoLoadRewarded();
        }
    }

    private void initAnalyticsManager() {
        // Firebase is set up in every case; Facebook, AppsFlyer and GameAnalytics are set up only
        // when their keys are present in the resources.
        mAnalyticsManager = new AnalyticsManager(mActivity);
        //FireBase
        mAnalyticsManager.firebaseAnalytics = FirebaseAnalytics.getInstance(mAnalyticsManager.activity);
        // Every configured service logs an "open" event right after it starts.
        mAnalyticsManager.firebaseAnalytics.logEvent("open", null);
        Util.log("FireBaseAnalytics init");

        //Facebook
        String facebookAppId = mActivity.getString(R.string.facebook_app_id);
        if (!TextUtils.isEmpty(facebookAppId)) {
            mAnalyticsManager.facebookLogger = AppEventsLogger.newLogger(mAnalyticsManager.activity);
            mAnalyticsManager.facebookLogger.logEvent("open");
            Util.log("FacebookAnalytics init");
        }

        //AppsFlyer
        String appsFlyerDevKey = mActivity.getString(R.string.app_flyer_dev_key);
        String appsFlyerPK = mActivity.getString(R.string.app_flyer_pk);
        String appsFlyerDomain = mActivity.getString(R.string.app_flyer_oneid);
        // The public key is stored even when empty; _onIabPurchaseFinished later uses an empty key
        // to choose a plain purchase event over receipt validation.
        if (!TextUtils.isEmpty(appsFlyerDevKey)) {
            mAnalyticsManager.appsFlyerPublicKey = appsFlyerPK;
            AppsFlyerConversionCallback conversionCallback = new AppsFlyerConversionCallback(mAnalyticsManager);
            AppsFlyerLib.getInstance().init(appsFlyerDevKey, conversionCallback,
                    mAnalyticsManager.activity.getApplicationContext());
            AppsFlyerLib.getInstance().startTracking(mAnalyticsManager.activity.getApplication());
            // oneLinkEnabled is set only when the OneLink domain resource is present; share uses
            // it to pick invite links over other share links.
            if (!TextUtils.isEmpty(appsFlyerDomain)) {
                AppsFlyerLib.getInstance().setAppInviteOneLink(appsFlyerDomain);
                mAnalyticsManager.oneLinkEnabled = true;
            }
            mAnalyticsManager.appsFlyerEnabled = true;
            AppsFlyerLib.getInstance().trackEvent(mAnalyticsManager.activity.getApplicationContext(), "open", null);
            Util.log("AppFlyer init");
        }

        //GameAnalytics
        String gameAnalyticsKey = mActivity.getString(R.string.ga_game_key);
        String gameAnalyticsSecret = mActivity.getString(R.string.ga_game_secret);
        // GameAnalytics needs both the game key and the secret; with either missing it stays off
        // and its verbose logging is not switched on.
        if (!TextUtils.isEmpty(gameAnalyticsKey) && !TextUtils.isEmpty(gameAnalyticsSecret)) {
            GameAnalytics.setEnabledInfoLog(true);
            GameAnalytics.setEnabledVerboseLog(true);
            GameAnalytics.initializeWithGameKey(mAnalyticsManager.activity, gameAnalyticsKey, gameAnalyticsSecret);
            mAnalyticsManager.gameAnalyticsEnabled = true;
            GameAnalytics.addDesignEventWithEventId("open");
            Util.log("GameAnalytics init");
        }
    }

    /**
     * Looks up SKU details for a finished purchase so revenue can be reported; a null purchase is
     * ignored.
     */
    final void onIabPurchaseFinished(final String cbName, final Purchase purchase) {
        if (purchase == null) {
            return;
        }

        final String sku = purchase.getSku();
        final SkuDetails skuDetails = mSkuDetailsMap.get(sku);
        if(skuDetails != null) {
            _onIabPurchaseFinished(skuDetails, purchase);
        } else {
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(sku);
            // The details fetched here are not stored in mSkuDetailsMap, so a later purchase of
            // the same uncached SKU queries again.
            mBillingManager.getSkuDetailsAsync(skuList, "inapp", new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    //成功获取产品信息
                    int responseCode = billingResult.getResponseCode();
                    // On a failed or empty query the purchase is not reported to analytics and no
                    // callback is sent.
                    if (responseCode == BillingClient.BillingResponseCode.OK
                            && skuDetailsList != null) {
                        try {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                if (skuDetails.getSku().equals(purchase.getSku())) {
                                    _onIabPurchaseFinished(skuDetails, purchase);
                                    break;
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds an ACTION_SEND intent that carries the picture when it can be saved and shared, and
     * falls back to plain text otherwise.
     */
    private void shareBitmap(Bitmap image, String description) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String shareTitle = mActivity.getString(R.string.share_title);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        // The description is put under several extra keys so that receivers reading any one of
        // them see the text.
        shareIntent.putExtra("Kdescription", description);
        shareIntent.putExtra(Intent.EXTRA_TEXT, description);
        shareIntent.putExtra("sms_body", description);

        // textOnly stays true unless the image was saved and attached. It selects the text/plain
        // fallback below.
        boolean textOnly = true;
        if (image != null) {
            try {
                // The image is written to a fixed file name in the external cache, so each share
                // overwrites the last one.
                File file = new File(mActivity.getExternalCacheDir(), mActivity.getString(R.string.share_img_name));
                Share.saveMyBitmap(image, file);
                // The authority is the package name, so a FileProvider must be declared under that
                // authority. If it is not, getUriForFile throws, the catch leaves textOnly true,
                // and the share goes out as text only.
                Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getApplication().getPackageName(), file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                textOnly = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (textOnly) {
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, description);
            // FLAG_ACTIVITY_NEW_TASK is set only on the text path; the image path launches without
            // it.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The chooser makes the user pick a target app each time.
        mActivity.startActivity(Intent.createChooser(shareIntent, mActivity.getString(R.string.share_title)));
    }

    /**
     * 接受政策, 通知APP中心, 同时打点数据
     */
    public void acceptPolicy() {
        // Acts only when a uid is known and a dialog from unionPolicy is pending; the flag is
        // cleared before the request so a second tap sends nothing.
        if (!TextUtils.isEmpty(policyUid) && acceptPolicyCall) {
            acceptPolicyCall = false;
            // The acceptance is sent with a null callback, so the server reply is not read.
            RequestService.policy(policyUid, GooglePlayLoginManager.LOGIN_TYPE, "yes", null);
            logEvent("tos_popup_accepted", null, null);
        }
    }

    /**
     * 复制文字到剪贴板
     * @param text 文字
     */
    public void clipboardText(String text) {
        // Empty text only shows a toast; a missing clipboard service shows an error toast.
        if (TextUtils.isEmpty(text)) {
            Util.toast(mActivity, mActivity.getString(R.string.copy_empty));
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) (mActivity.getSystemService(Context.CLIPBOARD_SERVICE));
        if (clipboard != null) {
            ClipData mClipData = ClipData.newPlainText("text", text);
            clipboard.setPrimaryClip(mClipData);
            Util.toast(mActivity, text + " " + mActivity.getString(R.string.copy_success));
        } else {
            Util.toast(mActivity, mActivity.getString(R.string.copy_error));
        }
    }

    /**
     * 关闭横幅广告
     * @param tag 广告tag
     */
    public void closeBannerAsyncV3(final String tag) {
        // Ad calls are posted to the UI thread, and mAdMobManager is checked there, when the
        // runnable runs.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdMobManager != null) {
                    mAdMobManager.closeBannerAdV3(tag);
                }
            }
        });
    }

    /**
     * 消费商品
     * @param purchaseToken 商品令牌
     * @param cbName 回调函数名
     */
    public void consumePurchaseAsync(String purchaseToken, final String cbName) {
        // Without billing, cbName is told -1 with an empty object and nothing is consumed.
        if (mBillingManager == null) {
            billingCallback(-1, cbName, null);
            return;
        }
        mBillingManager.handlePurchase(purchaseToken, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                JSONObject data = new JSONObject();
                try {
                    // The reply carries the token given back by the listener together with the
                    // billing response code.
                    data.put("purchaseToken", purchaseToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                billingCallback(billingResult.getResponseCode(), cbName, data);
            }
        });
    }

    /**
     * 显示给予反馈弹窗
     */
    public void feedback() {
        // Shows a dialog that offers to mail the feedback address or copy it to the clipboard.
        final SelfDialog dialog = new SelfDialog(mActivity);
        dialog.setTitle(mActivity.getString(R.string.give_marking_feed_title));

        final String email = mActivity.getString(R.string.give_marking_feed_email);
        String msg = mActivity.getString(R.string.give_marking_feed_msg);
        // The placeholder is replaced by the address; an empty address leaves the message with
        // empty text in its place.
        if (msg.contains(MAIL_TAG)) {
            msg = msg.replace(MAIL_TAG, email);
        }
        dialog.setMessage(msg);
        String yes = mActivity.getString(R.string.give_marking_feed_ok);
        // When the address is empty or has no '@', the yes label passed to the dialog becomes the
        // literal "gone" in place of the resource text.
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            yes = "gone";
        }
        dialog.setYesOnclickListener(yes, new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // Both buttons check the address before using it and dismiss the dialog in either
                // case.
                if (!TextUtils.isEmpty(email)) {
                    sendMailTo(email, "Feedback: ");
                }
                dialog.dismiss();
            }
        });
        String no = mActivity.getString(R.string.give_marking_feed_no);
        dialog.setNoOnclickListener(no, new SelfDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                if (!TextUtils.isEmpty(email)) {
                    clipboardText(email);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        Util.log("Play68SdkManager finalize");
    }

    /**
     * 获取横幅广告
     * @param tag 广告tag
     * @param admobUnitId AdMob广告单元id
     */
    public void getBannerAsyncV3(final String tag, final String admobUnitId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdMobManager != null) {
                    mAdMobManager.loadBannerAdV3(tag, admobUnitId);
                }
            }
        });
    }

    /**
     * A null token returns null without touching the map.
     */
    public UnityCallbackData getCallbackDataMap(String token) {
        if (token == null) {
            return null;
        } else {
            return mCallbackDataMap.get(token);
        }
    }

    /**
     * 获取GP商品目录信息
     * @param skus 商品id字符串(产品id以,分割) - e.g com.test.sku1,com.test.sku2,com.test.....
     * @param cbName 回调函数名
     */
    public void getCatalogAsync(String skus, final String cbName) {
        // Asks Play for details of the comma-separated SKUs, caches them and returns a JSON array;
        // without billing it reports -1 with an empty array.
        if (mBillingManager == null) {
            billingCallbackList(-1, cbName, new JSONArray());
            return;
        }
        // The split does not trim, so "a, b" asks for "a" and " b".
        ArrayList<String> skuList = new ArrayList<>(Arrays.asList(skus.split(",")));
        mBillingManager.getSkuDetailsAsync(skuList, "inapp", new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                JSONArray datas = new JSONArray();
                int responseCode = billingResult.getResponseCode();
                //成功获取产品信息
                if (responseCode == BillingClient.BillingResponseCode.OK
                        && skuDetailsList != null) {
                    try {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            JSONObject skuJson = new JSONObject();
                            // Each returned SKU is cached here, so a purchaseAsync that follows
                            // can skip its own lookup.
                            mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                            skuJson.put("productID", skuDetails.getSku());
                            skuJson.put("title", skuDetails.getTitle());
                            skuJson.put("description", skuDetails.getDescription());
                            skuJson.put("imageURI", skuDetails.getIconUrl());
                            skuJson.put("price", skuDetails.getPrice());
                            skuJson.put("priceCurrencyCode", skuDetails.getPriceCurrencyCode());
                            datas.put(skuJson);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The callback is sent even on failure, with Play's response code and the array
                // built so far, which may be empty.
                billingCallbackList(responseCode, cbName, datas);
            }
        });
    }

    /**
     * 获取当前手机系统设置的国家代码
     * @return 国家代码
     */
    public String getCountryCode() {
        // The country comes back lowercased, for example "US" becomes "us".
        return _local().getCountry().toLowerCase();
    }

    /**
     * 获取插页广告
     * @param tag 广告tag
     * @param admobUnitId AdMob广告单元id
     */
    public void getInterstitialAdAsyncV3(final String tag, final String admobUnitId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdMobManager != null) {
                    mAdMobManager.loadInterstitialAdV3(tag, admobUnitId);
                }
            }
        });
    }

    /**
     * 获取当前手机系统设置的语言地区
     * @return 语言地区
     */
    public String getLocale() {
        // Joins lowercase language and uppercase country, for example "en_US"; an empty country
        // still yields the underscore, as "en_".
        return _local().getLanguage().toLowerCase() + "_" + _local().getCountry().toUpperCase();
    }

    /**
     * 获取GP商品购买信息
     * @param cbName 回调函数名
     */
    public void getPurchasesAsync(String cbName) {
        // Answers at once from BillingManager's purchase query; without billing it reports -1 with
        // an empty array.
        if (mBillingManager == null) {
            billingCallbackList(-1, cbName, new JSONArray());
            return;
        }
        List<Purchase> purchasesList = mBillingManager.queryPurchases("inapp");
        JSONArray datas = new JSONArray();
        if (purchasesList != null) {
            try {
                Util.log("purchasesList count: " + purchasesList.size());
                for (Purchase purchase : purchasesList) {
                    JSONObject purchasesInfo = new JSONObject();
                    // Only purchases in the PURCHASED state are listed, so pending ones are left
                    // out.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    purchasesInfo.put("productID", purchase.getSku());
                    long purchaseTime = purchase.getPurchaseTime();
                    // Play gives milliseconds and Unity receives seconds, for example 1234567
                    // becomes 1234; zero and negative values pass unchanged.
                    if (purchaseTime > 0) {
                        purchaseTime = purchaseTime / 1000;
                    }
                    purchasesInfo.put("purchaseTime", purchaseTime);
                    purchasesInfo.put("purchaseToken", purchase.getPurchaseToken());
                    // signedRequest is signature + billSP + Base64 of the purchase JSON, with
                    // NO_WRAP keeping the Base64 on one line.
                    purchasesInfo.put("signedRequest",purchase.getSignature()
                            + billSP + Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP));
                    purchasesInfo.put("paymentID", purchase.getOrderId());
                    // isConsumed is always false in these entries.
                    purchasesInfo.put("isConsumed", false);
                    purchasesInfo.put("developerPayload", purchase.getDeveloperPayload());
                    datas.put(purchasesInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This always reports OK, even when queryPurchases returned null.
        billingCallbackList(BillingClient.BillingResponseCode.OK, cbName, datas);
    }

    /**
     * 获取GP商品购买历史信息
     * @param cbName 回调函数名
     */
    public void getPurchasesHistoryAsync(final String cbName) {
        // Reads the purchase history asynchronously; without billing it reports -1 with an empty
        // array.
        if (mBillingManager == null) {
            billingCallbackList(-1, cbName, new JSONArray());
            return;
        }
        mBillingManager.queryPurchaseHistoryAsync("inapp", new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                JSONArray datas = new JSONArray();
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK
                        && purchaseHistoryRecordList != null) {
                    try {
                        Util.log("purchaseHistoryRecordList count: " + purchaseHistoryRecordList.size());
                        for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                            JSONObject purchasesHistoryInfo = new JSONObject();
                            // Each record's full JSON is written to the log.
                            Util.log(purchaseHistoryRecord.getOriginalJson());
                            purchasesHistoryInfo.put("productID", purchaseHistoryRecord.getSku());
                            long purchaseTime = purchaseHistoryRecord.getPurchaseTime();
                            if (purchaseTime > 0) {
                                purchaseTime = purchaseTime / 1000;
                            }
                            purchasesHistoryInfo.put("purchaseTime", purchaseTime);
                            purchasesHistoryInfo.put("purchaseToken", purchaseHistoryRecord.getPurchaseToken());
                            purchasesHistoryInfo.put("signedRequest", purchaseHistoryRecord.getSignature()
                                    + billSP + Base64.encodeToString(purchaseHistoryRecord.getOriginalJson().getBytes(), Base64.NO_WRAP));
                            // History entries always have an empty paymentID, while the other
                            // fields follow the same format as getPurchasesAsync.
                            purchasesHistoryInfo.put("paymentID", "");
                            purchasesHistoryInfo.put("isConsumed", false);
                            purchasesHistoryInfo.put("developerPayload", purchaseHistoryRecord.getDeveloperPayload());
                            datas.put(purchasesHistoryInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Sent whatever the outcome, with Play's response code and whatever was built.
                billingCallbackList(responseCode, cbName, datas);
            }
        });
    }

    /**
     * 获取当前缓存激励广告中的可用数量
     * @return 可用数量
     */
    public int getRewardedVideoAdNum() {
        // Returns 0 when ads are not configured.
        if (mAdMobManager != null) {
            return mAdMobManager.getRewardedVideoAdNum();
        }
        return 0;
    }

    /**
     * 获取激励广告
     * @param tag 广告tag
     * @param admobUnitId AdMob广告单元id
     */
    public void getRewardedVideoAsyncV3(final String tag, final String admobUnitId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdMobManager != null) {
                    mAdMobManager.loadRewardedVideoAdV3(tag, admobUnitId);
                }
            }
        });
    }

    /**
     * Unlike the V3 load, no unit id is passed; AdMobManager chooses it.
     */
    public void getRewardedVideoAsyncV4(final String tag) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdMobManager != null) {
                    mAdMobManager.loadRewardedVideoAdV4(tag);
                }
            }
        });
    }

    /**
     * 显示给予评分弹窗
     */
    public void giveMarking() {
        // The give_marking_no label sits on the yes-slot button, which opens the feedback dialog,
        // and the give_marking_yes label sits on the no-slot button, which opens this app's store
        // page.
        final SelfDialog dialog = new SelfDialog(mActivity);
        dialog.setTitle(mActivity.getString(R.string.give_marking_title));
        dialog.setMessage(mActivity.getString(R.string.give_marking_msg));
        String no = mActivity.getString(R.string.give_marking_no);
        dialog.setYesOnclickListener(no, new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                feedback();
                dialog.dismiss();
            }
        });
        String yes = mActivity.getString(R.string.give_marking_yes);
        dialog.setNoOnclickListener(yes, new SelfDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                openMarket(PACKAGE_NAME);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The result arrives later through onActivityResult, which must be forwarded from the host
     * activity for login to finish.
     */
    public void googlePlayLogin(String loginCbName) {
        mGooglePlayLoginCbName = loginCbName;
        mGooglePlayLoginManager = new GooglePlayLoginManager(mActivity, "");
    }

    /**
     * 隐藏横幅广告
     * @param tag 广告tag
     */
    public void hideBannerAsyncV3(final String tag) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdMobManager != null) {
                    mAdMobManager.hideBannerAdV3(tag);
                }
            }
        });
    }

    /**
     * 测试接口, 强制调试广告, 只限接入阶段使用
     * @param testSuiteCode AdMob平台的测试代码
     */
    public void loadTestSuite(String testSuiteCode) {
        // Does nothing without an ad manager or with an empty code.
        if (mAdMobManager != null && !TextUtils.isEmpty(testSuiteCode)) {
            mAdMobManager.forceLoadTestSuite(testSuiteCode);
        }
    }

    /**
     * 打点数据
     * @param eventName 打点名
     * @param eventValue 打点值
     * @param params 打点详细数据
     */
    public void logEvent(String eventName, String eventValue, String params) {
        // Sends one event to every enabled analytics service and then to the custom handler.
        // Example: params {"level":3,"name":""} becomes level="3" and name="empty", since
        // getString turns numbers into text.
        if (mAnalyticsManager != null) {
            // 解析JSON格式的打点详细数据, 空值记为"empty"
            HashMap<String, String> paramsMap = null;
            // Empty params or the text "null" in any case means no parameters; JSON that fails to
            // parse also ends with no parameters at all.
            if (!TextUtils.isEmpty(params) && !params.toLowerCase().equals("null")) {
                paramsMap = new HashMap<>();
                try {
                    JSONObject paramsJson = new JSONObject(params);
                    Iterator<String> keys = paramsJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = paramsJson.getString(key);
                        if (TextUtils.isEmpty(value)) {
                            value = "empty";
                        }
                        paramsMap.put(key, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    paramsMap = null;
                }
            }

            Bundle bundle = null;
            if (paramsMap != null) {
                bundle = new Bundle();
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }

            // The event value goes under the key named by the event_value_name resource.
            String valueName = mAnalyticsManager.activity.getString(R.string.event_value_name);
            //FireBase
            if (mAnalyticsManager.firebaseAnalytics != null) {
                // Firebase adds the value to the shared bundle, so the Facebook call after it also
                // carries the value under valueName.
                if (!TextUtils.isEmpty(eventValue)) {
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putString(valueName, eventValue);
                }
                mAnalyticsManager.firebaseAnalytics.logEvent(eventName, bundle);
            }
            //Facebook
            if (mAnalyticsManager.facebookLogger != null) {
                double value = parseEventValue(eventValue);
                mAnalyticsManager.facebookLogger.logEvent(eventName, value, bundle);
            }
            //GameAnalytics
            if (mAnalyticsManager.gameAnalyticsEnabled) {
                double value = parseEventValue(eventValue);
                // GameAnalytics receives only the name and the numeric value, without the
                // parameters.
                GameAnalytics.addDesignEventWithEventId(eventName, value);
            }
            //AppsFlyer
            if (mAnalyticsManager.appsFlyerEnabled) {
                HashMap<String, Object> eventMap = null;
                if (paramsMap != null) {
                    // A copy is made so that adding the value key does not change paramsMap.
                    eventMap = new HashMap<>(paramsMap);
                }
                if (!TextUtils.isEmpty(eventValue)) {
                    if (eventMap == null) {
                        eventMap = new HashMap<>();
                    }
                    eventMap.put(valueName, eventValue);
                }
                AppsFlyerLib.getInstance().trackEvent(mAnalyticsManager.activity, eventName, eventMap);
            }
        }
        // Runs even when no analytics manager exists.
        if (mCustomLogEventHandler != null) {
            mCustomLogEventHandler.logEvent(eventName, eventValue, params);
        }
    }

    /**
     * Facebook and GameAnalytics take the event value as a number: empty or non-numeric text
     * counts as 0.
     */
    private static double parseEventValue(String eventValue) {
        try {
            return TextUtils.isEmpty(eventValue) ? 0.0 : Double.parseDouble(eventValue);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * 重截activity的onActivityResult
     * @param requestCode 请求Code
     * @param resultCode 结果Code
     * @param data 结果内容
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request code is handled; the result is parsed and passed to
        // handleUnionUser with the saved callback name.
        if (requestCode == GooglePlayLoginManager.REQUEST_CODE) {
            if (mGooglePlayLoginManager != null) {
                UserData userData = mGooglePlayLoginManager.handleActivityResult(requestCode, resultCode, data);
                mGooglePlayLoginManager.handleUnionUser(mLoginCallbackInterface, userData, mGooglePlayLoginCbName);
            }
        }
    }

    /**
     * 重截activity的onBackPressed
     */
    public void onBackPressed() {
        if (mAdMobManager != null){
            mAdMobManager.onBackPressed();
        }
    }

    /**
     * 重截activity的onDestroy
     */
    public void onDestroy() {
        // Only billing is released here; the ad manager is not touched.
        if (mBillingManager != null) {
            mBillingManager.destroy();
            mBillingManager = null;
        }
    }

    /**
     * 重截activity的onPause
     */
    public void onPause() {
        if (mAdMobManager != null){
            mAdMobManager.onPause();
        }
    }

    /**
     * 初始化计费系统(巨魔)
     * @param cbName 回调函数名
     */
    public void onReady(final String cbName) {
        // If billing is already connected, cbName is told OK right away and the client is kept.
        // Otherwise the old client is released and a new one connects.
        if (mBillingManager != null) {
            if (mBillingManager.isReady()) {
                billingCallback(BillingClient.BillingResponseCode.OK, cbName, null);
                return;
            } else {
                mBillingManager.destroy();
            }
        }
        // The new manager reports its setup result to cbName through billingCallback; this call
        // returns before setup finishes.
        mBillingManager = new BillingManager(mActivity){

            @Override
            public void onBillingSetupFinished(int responseCode) {
                billingCallback(responseCode, cbName, null);
            }

        };
    }

    /**
     * 重截activity的onResume
     */
    public void onResume() {
        if (mAdMobManager != null){
            mAdMobManager.onResume();
        }
    }

    /**
     * 跳转到Google Play
     * @param packageName app包名
     */
    public void openMarket(String packageName) {
        // Tries the Play Store scheme first, then the web address, and shows a toast if neither
        // resolves to an app.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("market://details?id=" + packageName);
        intent.setData(uri);
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(intent);
        } else {
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            intent.setData(uri);
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                mActivity.startActivity(intent);
            } else {
                Util.toast(mActivity, mActivity.getString(R.string.open_market_error));
            }
        }
    }

    /**
     * 显示政策弹窗
     */
    public void policy() {
        // Shows the policy text parsed as HTML; the flag 0 on API 24 and above is
        // FROM_HTML_MODE_LEGACY.
        final SelfDialog dialog = new SelfDialog(mActivity);
        dialog.setTitle(mActivity.getString(R.string.policy_title));
        String message = mActivity.getString(R.string.policy_message);
        Spanned span;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            span = Html.fromHtml(message, 0);
        } else {
            span = Html.fromHtml(message);
        }
        dialog.setMessage(span);
        dialog.setYesOnclickListener(mActivity.getString(R.string.policy_button_yes), new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                acceptPolicy();
                dialog.dismiss();
            }
        });
        dialog.setNoOnclickListener(mActivity.getString(R.string.policy_button_no), new SelfDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                // Refusing the policy quits the app.
                quit();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 发起商品购买
     * @param sku 商品id
     * @param cbData 回调携带的数据
     * @param cbName 回调函数名
     */
    public void purchaseAsync(final String sku, final String cbData, final String cbName) {
        // Without billing or with a null SKU, cbName is told -1.
        if (mBillingManager == null || sku == null) {
            billingCallback(-1, cbName, null);
            return;
        }
        SkuDetails skuDetails = mSkuDetailsMap.get(sku);
        if(skuDetails != null) {
            _doPurchaseFlow(skuDetails, cbData, cbName);
        } else {
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(sku);
            // Caches every SKU returned and starts the purchase when one of them matches.
            mBillingManager.getSkuDetailsAsync(skuList, "inapp", new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    boolean errorSku = true;
                    //成功获取产品信息
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        try {
                            for(SkuDetails skuDetails : skuDetailsList){
                                mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                if (skuDetails.getSku().equals(sku)) {
                                    errorSku = false;
                                    _doPurchaseFlow(skuDetails, cbData, cbName);
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // A failed query or an SKU missing from the reply reports -3.
                    if(errorSku){
                        billingCallback(-3, cbName, null);
                    }
                }
            });
        }
    }

    /**
     * Stores a key/value pair under the given token; an empty token is replaced by a new random
     * 32-character one, and an existing token's entry is overwritten.
     */
    public String putCallbackDataMap(String token, String dataKey, String dataValue) {
        if (TextUtils.isEmpty(token)) {
            token = Util.randString(32);
        }
        mCallbackDataMap.put(token, new UnityCallbackData(dataKey, dataValue));
        return token;
    }

    /**
     * 退出Unity
     */
    public void quit() {
        // Ends the activity through Util.finishAndQuit.
        Util.finishAndQuit(mActivity);
    }

    public void removeCallbackDataMap(String token) {
        mCallbackDataMap.remove(token);
    }

    /**
     * 发送邮件给制定邮箱
     * @param email 邮箱地址
     * @param title 邮箱标题
     */
    public void sendMailTo(String email, String title) {
        // An address without '@' only shows a toast; an empty title becomes "<package> Feedback!".
        if (!TextUtils.isEmpty(email) && email.contains("@")) {
            if (TextUtils.isEmpty(title)) {
                title = PACKAGE_NAME + " Feedback!";
            }
            // ACTION_SENDTO with a mailto: URI limits the choice to mail apps.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                mActivity.startActivity(intent);
            } else {
                Util.toast(mActivity, mActivity.getString(R.string.mail_error));
            }
        } else {
            Util.toast(mActivity, mActivity.getString(R.string.mail_empty));
        }
    }

    public void setAdCallbackInterface(AdCallbackInterface adCallbackInterface) {
        mAdCallbackInterface = adCallbackInterface;
    }

    public void setAdMaxNum(int num) {
        // One number limits interstitial, rewarded and banner ads alike.
        mAdMaxNum.setInterstitialAdMaxNum(num);
        mAdMaxNum.setRewardedAdMaxNum(num);
        mAdMaxNum.setAdViewMaxNum(num);
    }

    public void setBillingCallbackInterface(BillingCallbackInterface billingCallbackInterface) {
        mBillingCallbackInterface = billingCallbackInterface;
    }

    /**
     * 注入原生的打点方法(内部使用)
     * @param customLogEventHandler 原生的打点方法
     */
    public void setCustomLogEventHandler(CustomLogEventHandler customLogEventHandler) {
        mCustomLogEventHandler = customLogEventHandler;
    }

    /**
     * 注入原生的登录callback(内部使用)
     * @param loginCallback 原生的登录callback
     */
    public void setLoginCallbackInterface(LoginCallbackInterface loginCallback) {
        mLoginCallbackInterface = loginCallback;
    }

    /**
     * Shares an invite link: an AppsFlyer OneLink when enabled, else a Firebase short link when a
     * prefix is configured, else the full link with the given image.
     */
    public void share(String image, String shareTitle, String uid) {
        if (mAnalyticsManager != null && mAnalyticsManager.oneLinkEnabled) {
            LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(mActivity);
            linkGenerator.setChannel("Share");
            linkGenerator.setCampaign("Share");
            linkGenerator.setReferrerCustomerId(uid);
            CreateOneLinkHttpTask.ResponseListener listener = new CreateOneLinkHttpTask.ResponseListener() {
                @Override
                public void onResponse(String s) {
                    Util.log("Invite Link: " + s);
                    // Invite and short links are always shared as text only.
                    shareBase64("text", (TextUtils.isEmpty(shareTitle) ? "" : shareTitle + "\n") + s);
                }

                @Override
                public void onResponseError(String s) {
                    // 生成邀请链接失败时关闭OneLink, 改用普通分享链接重试
                    mAnalyticsManager.oneLinkEnabled = false;
                    // After a failure the flag stays false, so this retry and every later share
                    // take the non-OneLink path.
                    share(image, shareTitle, uid);
                }
            };
            linkGenerator.generateLink(mActivity, listener);
        } else {
            String shareTip = Share.getShareUri(uid, mActivity.getString(R.string.app_name)
                    , mActivity.getApplication().getPackageName());
            // The short-link path ignores the image argument.
            String shortUri = mActivity.getString(R.string.firebase_short_uri_prefix);
            if(!TextUtils.isEmpty(shortUri)){
                new ShortUri(mActivity, shortUri, new ShortUri.Callback() {
                    @Override
                    public void onComplete(String shortUri) {
                        shareBase64("text", (TextUtils.isEmpty(shareTitle) ? "" : shareTitle + "\n") + shortUri);
                    }
                }).getShortUri(shareTip);
            } else {
                // image selects the picture: "text" gives a text-only share, "path:..." loads a
                // file, an empty image gives the default asset image, and anything else is decoded
                // as Base64.
                shareBase64(image, (TextUtils.isEmpty(shareTitle) ? "" : shareTitle + "\n") + shareTip);
            }
        }
    }

    /**
     * 调用原生的分享图片功能
     * @param base64Img 需要分享的图片转换后的Base64 String, 为空使用默认图片
     * @param description 分享时携带的描述
     */
    public void shareBase64(String base64Img, String description) {
        // Uses equals and startsWith on base64Img, so it must not be null.
        if (base64Img.equals("text")) {
            shareBitmap(null, description);
        } else if (base64Img.startsWith("path:")) {
            // Drops the five characters of "path:" to get the file path.
            String imgPath = base64Img.substring(5);
            Bitmap image;
            try {
                // A missing or unreadable file leaves the image null, so the share falls back to
                // text.
                if(new File(imgPath).exists()) {
                    image = BitmapFactory.decodeFile(imgPath);
                } else {
                    image = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                image = null;
            }
            shareBitmap(image, description);
        } else {
            Bitmap image;
            if (TextUtils.isEmpty(base64Img)) {
                // An empty string loads the default asset image named by share_img_name.
                image = Share.getImageFromAssetsFile(mActivity, mActivity.getString(R.string.share_img_name));
            } else {
                image = Share.stringToBitmap(base64Img);
            }
            shareBitmap(image, description);
        }
    }

    /**
     * 显示广告
     * @param tag 广告tag
     * @param type 广告类型, 匹配 IInterstitialAdCallback.name 或 IRewardedVideoAdCallback.name
     */
    public void showAsyncV3(final String tag, final String type) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An unknown type does nothing.
                if (type.equals(IInterstitialAdCallback.name)) {
                    if (mAdMobManager != null) {
                        mAdMobManager.showInterstitialAdV3(tag);
                    }
                } else if (type.equals(IRewardedVideoAdCallback.name)) {
                    if (mAdMobManager != null) {
                        mAdMobManager.showRewardedVideoAdV3(tag);
                    }
                }
            }
        });
    }

    public void showAsyncV4(final String tag, final String type) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The V4 path only handles rewarded ads; any other type is ignored.
                if (type.equals(IRewardedVideoAdCallback.name)) {
                    if (mAdMobManager != null) {
                        mAdMobManager.showRewardedVideoAdV4(tag);
                    }
                }
            }
        });
    }

    public void showBannerAsyncV3(final String tag, final String position) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdMobManager != null) {
                    // The position string is passed on to AdMobManager unchanged.
                    mAdMobManager.showBannerAdV3(tag, position);
                }
            }
        });
    }

    /**
     * 显示提供帮助弹窗
     */
    public void support() {
        // Same flow as feedback with the support strings, but with flipped buttons and without the
        // "gone" label check.
        SelfDialog dialog = new SelfDialog(mActivity);
        dialog.setFlipButton(true);
        dialog.setTitle(mActivity.getString(R.string.support_title));
        final String email = mActivity.getString(R.string.support_email);
        String msg = mActivity.getString(R.string.support_msg);
        if (msg.contains(MAIL_TAG)) {
            msg = msg.replace(MAIL_TAG, email);
        }
        dialog.setMessage(msg);
        String yes = mActivity.getString(R.string.support_button_yes);
        dialog.setYesOnclickListener(yes, new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                if (!TextUtils.isEmpty(email)) {
                    sendMailTo(email, "Support: ");
                }
                dialog.dismiss();
            }
        });
        String no = mActivity.getString(R.string.support_button_no);
        dialog.setNoOnclickListener(no, new SelfDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                if (!TextUtils.isEmpty(email)) {
                    clipboardText(email);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void unionPolicy(String uid) {
        // Ignored for an empty uid; otherwise the uid is saved for acceptPolicy before the
        // request.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        policyUid = uid;
        RequestService.policy(uid, GooglePlayLoginManager.LOGIN_TYPE, "", new RequestServiceResponse() {
            @Override
            public void onResponse(Boolean success, String response) {
                if (success) {
                    // These defaults mean a reply that fails to parse never shows the dialog; it
                    // appears only when code is 0 and is_show is above 0.
                    int code = 1;
                    int state = 0;
                    try {
                        JSONObject json = new JSONObject(response);
                        code = json.getInt("code");
                        state = json.getJSONObject("data").getInt("is_show");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (code == 0 && state > 0) {
                        // The flag, the dialog and the "tos_popup_shown" event all happen on the
                        // UI thread, setting the flag just before the dialog shows.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                acceptPolicyCall = true;
                                policy();
                                logEvent("tos_popup_shown", null, null);
                            }
                        });
                    }
                }
            }
        });
    }
}
