/*
 * Produces a device identifier by trying sources in order and persisting random fallbacks.
 * getDeviceId first asks the telephony service on versions below Android 10 when the phone-state
 * permission is granted. Otherwise it joins ANDROID_ID with a hardware serial, or with a stored
 * random serial when none is readable. If ANDROID_ID is also empty, it uses a stored random id.
 * The random values are written to the same private preferences file on first use, so later calls
 * return the same string.
 */
package com.seldalia.unitysdk.Lib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.util.Random;

public class Device {
    /**
     * Name of the private SharedPreferences file shared by both random fallbacks.
     */
    public static String SHARE_KEY = "PP_SHARE_SETTING";

    /**
     * 获取随机字符串
     */
    static public String getRandomString(int length){
        String str="abcdefghijklmnopqrstuvwxyz0123456789";
        Random random=new Random();
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<length;i++){
            // Index 0..35 covers exactly the 26 letters and 10 digits of the alphabet above.
            int number=random.nextInt(36);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 生成的随机 device id
     */
    static public String _getRandomDeviceId(Activity activity) {
        SharedPreferences sharePref = activity.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
        String key = "RANDOM_DEVICE_ID";
        String randomId = sharePref.getString(key, "");

        if (TextUtils.isEmpty(randomId)) {//empty
            // Prefix of 11 characters plus 22 random ones gives a 33-character id, saved and
            // reused on every later call.
            randomId = "gamehub_rd_" + getRandomString(22);

            sharePref.edit().putString(key, randomId).apply();
        }

        return randomId;
    }

    /**
     * 生成的随机序列号
     */
    static public String _getRandomSerial(Activity activity, int length) {
        // One stored serial per length, e.g. length 12 uses key PP_RANDOM_SERIAL_12.
        String key = "PP_RANDOM_SERIAL_"+length;
        SharedPreferences sharePref = activity.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
        String randomSerial = sharePref.getString(key, "");

        if (!TextUtils.isEmpty(randomSerial)) return randomSerial;

        randomSerial = getRandomString(length);
        sharePref.edit().putString(key, randomSerial).apply();

        return randomSerial;
    }

    /**
     * 唯一的设备id
     */
    @SuppressLint("HardwareIds")
    static public String getDeviceId(Activity activity) {
        String deviceId = "";
        boolean enableReadPhoneState = (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);

        // The telephony id is only requested below Android 10 and only when the permission check
        // passed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && enableReadPhoneState) {
            TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager != null) {
                deviceId =  telephonyManager.getDeviceId();
            }
        }

        if (TextUtils.isEmpty(deviceId)) {
            String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String serial = "";

            try {
                // Below Android 8 the serial is read from a static field; from 8 on getSerial
                // needs the phone-state permission, so without it serial stays empty. Exceptions
                // are caught and also leave it empty.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    serial = Build.SERIAL;
                } else if (enableReadPhoneState) {
                    serial = Build.getSerial();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(androidId)) {
                // With no readable serial a persisted 12-character random one is appended, e.g. a
                // 16-character ANDROID_ID gives a 28-character id.
                deviceId = androidId + (TextUtils.isEmpty(serial) ? _getRandomSerial(activity, 12) : serial);
            }
        }

        // Last fallback when every earlier source gave an empty value.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = _getRandomDeviceId(activity);
        }

        return deviceId;
    }
}
