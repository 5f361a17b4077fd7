/*
 * Sends form-encoded POST requests to the SDK backend with OkHttp. publicBuilder starts each form
 * with platform, appId and deviceId from Play68SdkManager's static fields; policy and unionUser
 * add their own fields and post to POLICY_API or the union_user_api string resource. doRequest
 * runs the call asynchronously and reports the outcome to a RequestServiceResponse as a status
 * flag plus text.
 */
package com.seldalia.unitysdk.Service;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.seldalia.unitysdk.Class.DataClass.UserData;
import com.seldalia.unitysdk.Interface.RequestServiceResponse;
import com.seldalia.unitysdk.Manager.Play68SdkManager;
import com.seldalia.unitysdk.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestService {
    /**
     * Policy address, read once from union_policy_api when Play68SdkManager starts.
     */
    public static String POLICY_API = "";

    public static void doRequest(Request request, RequestServiceResponse serviceCallback){
        // A new client is built for each request.
        OkHttpClient client = new OkHttpClient();
        // enqueue returns at once; both callbacks run later on an OkHttp background thread, not
        // the caller's.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (serviceCallback != null) {
                    // Network failures report false with the exception message; a null callback is
                    // allowed and simply skipped.
                    serviceCallback.onResponse(false, e.getLocalizedMessage());
                }
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String res = "";
                // Any HTTP reply counts as status true, whatever its status code; the text is the
                // body, or empty when there is none.
                if (serviceCallback != null) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        res = body.string();
                    }
                    serviceCallback.onResponse(true, res);
                }
                // Closed even when no callback was given, releasing the connection.
                response.close();
            }
        });
    }

    public static void policy(String id,String type, String val, RequestServiceResponse serviceCallback){
        // An empty or null id fails at once without any network request.
        if (TextUtils.isEmpty(id)) {
            if (serviceCallback != null) {
                serviceCallback.onResponse(false,"user id is empty");
            }
            return;
        }

        FormBody body = publicBuilder()
                .add("user_type", type)// need pay attention for type
                .add("user_id", id)
                .add("accept", val)
                .build();

        Request request = new Request.Builder()
                .url(POLICY_API)
                .post(body)
                .build();

        doRequest(request, serviceCallback);
    }

    public static void unionUser(Activity activity, UserData info, String type, RequestServiceResponse serviceCallback){
        if (info == null) {
            if (serviceCallback != null) {
                serviceCallback.onResponse(false, "Call method but userInfo is empty");
            }
            return;
        }

        // The endpoint comes from resources, so it needs the Activity only for getString.
        String api = activity.getString(R.string.union_user_api);
        FormBody body = publicBuilder()
                .add("platform", "android")
                .add("app_id",Play68SdkManager.PACKAGE_NAME)
                .add("device_id", Play68SdkManager.DEVICE_ID)
                .add("user_type", type)// need pay attention for type
                .add("user_id", info.getId())
                .add("user_name", info.getName())
                .add("user_avatar", info.getAvatar())
                .build();
        Request request = new Request.Builder()
                .url(api)
                .post(body)
                .build();
        doRequest(request, serviceCallback);
    }

    // public params
    public static FormBody.Builder publicBuilder(){
        // Every form built here starts with these three fields before any call-specific ones.
        return new FormBody.Builder()
                .add("platform", "gp")
                .add("appId", Play68SdkManager.PACKAGE_NAME)
                .add("deviceId", Play68SdkManager.DEVICE_ID);
    }

}
