/*
 * Helpers for sharing: reading a bitmap from assets, building a store link carrying referral
 * parameters, decoding a Base64 string into a bitmap, and writing a bitmap to a PNG file. Failures
 * are printed and reported through a null return or an early exit rather than thrown.
 */
package com.seldalia.unitysdk.Lib;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Share {
    /*
     * @param imgName 图片文件名路径
     */
    static public Bitmap getImageFromAssetsFile(Activity activity, String imgName) {
        // Stays null when the asset cannot be opened; decodeStream can also return null for data
        // it cannot decode.
        Bitmap image = null;
        AssetManager am = activity.getResources().getAssets();
        try {
            InputStream is = am.open(imgName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    static public String getShareUri(String msg, String invite_code, String package_name) {
        Uri.Builder referrer_builder = new Uri.Builder();
        referrer_builder.appendQueryParameter("utm_source", "gamehub.example");//- 所属网站/产品
        referrer_builder.appendQueryParameter("utm_medium", "share");//- 投放媒介 CPC/affiliates/display/cpa 等
        referrer_builder.appendQueryParameter("utm_term", "share");//- 关键词
        referrer_builder.appendQueryParameter("utm_content", msg);//- 在承接页面中区别内容
        referrer_builder.appendQueryParameter("utm_campaign", invite_code);//- 推广名称 fb name， gg name

        Uri.Builder builder = new Uri.Builder();
        // Setting the full address as an encoded path makes toString give it verbatim, followed by
        // the id and referrer parameters.
        builder.encodedPath("https://play.google.com/store/apps/details");
        builder.appendQueryParameter("id", package_name);
        // The referrer builder holds only a query, so its string starts with "?", which
        // substring(1) drops; appendQueryParameter then percent-encodes the whole referrer string
        // as one value, e.g. "utm_source=gamehub.example&...&utm_campaign=A1".
        builder.appendQueryParameter("referrer", referrer_builder.toString().substring(1));

        return builder.toString();
    }

    static public Bitmap stringToBitmap(String string){
        Bitmap bitmap = null;

        try {
            // A data URI such as "data:image/png;base64,XXXX" is split on commas and element 1 is
            // decoded; a plain string is decoded whole.
            String[] base64 = string.contains("base64,") ? string.split(",") : null;
            byte[] stringEncode = base64 != null ? Base64.decode(base64[1], Base64.DEFAULT) : Base64.decode(string, Base64.DEFAULT);

            // Any exception, e.g. invalid Base64, leaves bitmap null, and decodeByteArray itself
            // returns null for bytes it cannot decode.
            bitmap = BitmapFactory.decodeByteArray(stringEncode, 0 ,stringEncode.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 保存到文件
     */
    static public void saveMyBitmap(Bitmap mBitmap, File outFileName) {
        FileOutputStream fos;

        try {
            fos = new FileOutputStream(outFileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the file cannot be opened nothing is written.
            return;
        }

        // PNG is lossless, so the quality value 80 does not change the output.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);

        try {
            fos.flush();
            fos.close();
        } catch (IOException e) { e.printStackTrace(); }
    }
}
