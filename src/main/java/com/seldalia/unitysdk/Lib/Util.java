/*
 * Static helpers for logging, toasts, ending the app, reading the debuggable flag, timestamps and
 * string handling (URL encoding, quote escaping, MD5 hex, random strings). The string helpers
 * return null for null input where they check it.
 */
package com.seldalia.unitysdk.Lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * 小工具
 */
public class Util {
    /**
     * Gates log() only; error() always writes.
     */
    public static boolean ENABLE_LOG = false;
    public static String TAG = "POTATO_PLAY";

    public static void log(int message) { log(String.valueOf(message)); }
    public static void log(String message) {
        // With ENABLE_LOG false, as set above, debug messages are dropped.
        if (!ENABLE_LOG) return;

        Log.e(TAG + "_LOG", message == null ? "null" : message);
    }

    public static void error(String message) {
        Log.e(TAG + "_ERROR", message == null ? "null" : message);
    }

    public static void toast(Context context, int message) { toast(context, String.valueOf(message)); }
    public static void toast(Context context, String message) {
        Toast.makeText(context, message == null ? "null" : message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 关闭程序
     */
    public static void finishAndQuit(final Activity activity) {
        activity.finish();

        // new Handler() binds to the calling thread's looper, so this must be called on a looper
        // thread such as the UI thread; the process exits 800 ms after finish().
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 800);
    }

    /**
     * 是否是测试版本
     */
    static public boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // True when the app's manifest marks it debuggable; any exception is treated as not
            // debuggable.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    static public long timestamp() {
        // Milliseconds divided by 1000, truncated, e.g. 1700000000123 becomes 1700000000.
        return System.currentTimeMillis()/1000;
    }

    /**
     * urlencode
     */
    public static String encode(String string) {
        if (string == null) return null;

        try {
            // Form encoding, so "a b&c" becomes "a+b%26c"; if the charset is rejected the input is
            // returned unchanged.
            return URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return string;
    }

    /**
     * 安全字符串
     */
    static public String safeString(String string) {
        if (string == null) return null;

        // Percent-escapes double quote, single quote and backslash; the regex "\\\\" matches one
        // backslash, e.g. a"b\c becomes a%22b%5Cc.
        return string.replaceAll("\"", "%22").replaceAll("'", "%27").replaceAll("\\\\", "%5C");
    }

    /**
     * 字符生成MD5加密
     */
    static public String md5(String string) {
        // Null or empty input gives an empty string rather than a hash.
        if (TextUtils.isEmpty(string)) return "";

        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

        StringBuilder hex = new StringBuilder();

        for (byte b : hash) {
            // Masking turns a signed byte into 0..255; padding values below 16 keeps two digits
            // per byte, e.g. 10 gives "0a", so the result is 32 hex characters.
            int i = (b & 0xFF);

            if (i < 0x10) hex.append('0');
            hex.append(Integer.toHexString(i));
        }

        return hex.toString();
    }

    /**
     * 字母、数字随机字符串
     */
    static public String randString(int stringLength) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuilder stringBuffer = new StringBuilder();

        for (int i = 0; i < stringLength; i++) {
            // Index 0..61 covers the 26 lower-case, 26 upper-case letters and 10 digits.
            int number = random.nextInt(62);
            stringBuffer.append(str.charAt(number));
        }

        return stringBuffer.toString();
    }
}
