/*
 * Drives Google Sign-In for the SDK. Constructing the manager builds sign-in options and at once
 * launches the sign-in screen behind a progress spinner; the host activity must forward its
 * activity result to handleActivityResult, which turns the account into UserData and records any
 * failure status in RESULT_CODE. handleUnionUser then registers that user with the backend through
 * RequestService.unionUser and passes the server's open_id, name and avatar to the login callback.
 * getLastAccount reads an already signed-in account without any UI; it and handleActivityResult
 * both write the shared idToken.
 */
package com.seldalia.unitysdk.Manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.seldalia.unitysdk.Class.DataClass.UserData;
import com.seldalia.unitysdk.Class.ProgressBar;
import com.seldalia.unitysdk.Interface.LoginCallbackInterface;
import com.seldalia.unitysdk.Interface.RequestServiceResponse;
import com.seldalia.unitysdk.Lib.Tips;
import com.seldalia.unitysdk.Lib.Util;
import com.seldalia.unitysdk.R;
import com.seldalia.unitysdk.Service.RequestService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GooglePlayLoginManager {
    public Activity mActivity;
    public String webClientId;
    /**
     * Used both to launch sign-in and to recognise its result in handleActivityResult.
     */
    public static int REQUEST_CODE = 100;
    public String idToken;
    /**
     * Only the failure path in handleActivityResult writes it, with the ApiException status code,
     * and handleUnionUser passes it to the login callback.
     */
    public int RESULT_CODE = 0;// 預設0 代表成功
    public ProgressBar mProgressBar;

    /**
     * Sent as the user type both in UserData and as user_type to the backend.
     */
    public static String LOGIN_TYPE = "1";

    public GooglePlayLoginManager(Activity activity, String webId) {
        this.mActivity = activity;
        this.webClientId = webId;
        mProgressBar = new ProgressBar(activity);

        init();
    }

    private void init() {
        Util.log("GooglePlayLoginManager init");
        GoogleSignInOptions gso;
        // Both branches ask for email; an ID token is requested only when a web client id was
        // given.
        if (TextUtils.isEmpty(webClientId)) {
            // Configure sign-in to request the user's basic profile like name and profile picture
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
        } else {
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(webClientId)
                    .requestEmail()
                    .build();
        }

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(mActivity,gso);

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Because this runs from the constructor, each new instance opens the sign-in screen.
        mActivity.startActivityForResult(signInIntent, REQUEST_CODE);
        // The spinner stays up until handleActivityResult receives REQUEST_CODE.
        mProgressBar.startProgressBar();

    }

    public String getIdToken() {
        // Empty when no account has been read yet or the account carried no token, as when
        // webClientId was empty and no ID token was requested.
        return idToken == null ? "" : idToken;
    }

    /**
     * Returns a map with keys id, name, avatar and type, or null when no account is signed in or
     * it lacks an id; as a side effect it refreshes idToken.
     */
    public Map<String,String> getLastAccount(){
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(mActivity);

        if (signInAccount != null) {
            Map<String,String> user = new HashMap<>();
            String userId = signInAccount.getId();
            if (userId == null) {
                return null;
            }
            String userName = signInAccount.getDisplayName();
            if (userName == null) {
                // Example: an account with id "123" and no display name yields name "123".
                userName = userId;
            }
            // A missing photo becomes an empty string, not null.
            String photoUrl = signInAccount.getPhotoUrl() != null ? signInAccount.getPhotoUrl().toString() : "";// Get the photo Url
            idToken = signInAccount.getIdToken();

            user.put("id",userId);
            user.put("name",userName);
            user.put("avatar",photoUrl);
            user.put("type", LOGIN_TYPE);
            return user;
        }
        return null;
    }

    public UserData handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (mProgressBar != null) {
                mProgressBar.finishProgressBar();
            }

            // getResult below throws ApiException when the intent reports a failed or cancelled
            // sign-in.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
                if (signInAccount != null) {
                    String userId = signInAccount.getId();
                    if (userId == null) {
                        return null;
                    }
                    String userName = signInAccount.getDisplayName();
                    if (userName == null) {
                        userName = userId;
                    }
                    String photoUrl = signInAccount.getPhotoUrl() != null ? signInAccount.getPhotoUrl().toString() : "";// Get the photo Url
                    idToken = signInAccount.getIdToken();

                    // The same fallbacks as getLastAccount apply: id required, name defaults to
                    // id, avatar defaults to empty.
                    return new UserData(userId, userName, photoUrl, LOGIN_TYPE);
                }
            } catch (ApiException e) {
                Util.log("handleActivityResult: " + e.getLocalizedMessage() + "\n" + e.getMessage());
                RESULT_CODE = e.getStatusCode();
                // Cancel shows a cancel message, SIGN_IN_FAILED asks the user to install Google
                // Play, and any other code shows the code with the exception text.
                if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    Util.toast(mActivity,mActivity.getString(R.string.user_cancel_login));
                    Util.log("signInResult:failed reason= "+ mActivity.getString(R.string.user_cancel_login));
                } else if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_FAILED) {
                    Util.toast(mActivity, mActivity.getString(R.string.please_install_google_play));
                    Util.log("signInResult:failed reason= "+ mActivity.getString(R.string.please_install_google_play));
                } else {
                    Util.toast(mActivity, e.getStatusCode() + " " + e.getLocalizedMessage());
                    Util.log("signInResult:failed code= " + e.getStatusCode());
                }
                return null;
            }
        }
        // A different request code leaves the spinner running and returns null.
        return null;
    }

    public void handleUnionUser(LoginCallbackInterface interFace, UserData userData, String backId) {
        String errorTitle = mActivity.getString(R.string.error_tips_title);
        // Without a callback or back id nothing can be reported, so only an alert is shown.
        if (interFace == null || backId == null) {
            Tips.alertDialog(mActivity,errorTitle,"Api Call Error, login callback or interface empty");
            return;
        }

        if (userData == null) {
            // A null user, as after a failed or cancelled sign-in, reports RESULT_CODE with an
            // empty user and skips the server call.
            interFace.onCallback(RESULT_CODE,backId, UserData.emptyUser());
        }else{
            RequestService.unionUser(mActivity, userData, LOGIN_TYPE, new RequestServiceResponse() {
                @Override
                public void onResponse(Boolean status, String response) {
                    // server response
                    if (!status) {
                        // status false means a network failure from doRequest, with response
                        // holding the error text; the login callback is not called.
                        Tips.alertDialog(mActivity,errorTitle,"Connection failed, Reason: " + response);
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.getInt("code");
                        JSONObject data = json.getJSONObject("data");
                        // Code 0 is success, and the server's open_id, name and avatar replace the
                        // Google profile values; any other code shows data.msg and skips the
                        // callback, as does a parse error.
                        if (code == 0) {
                            String openId = data.getString("open_id");
                            String name = data.getString("name");
                            String avatar = data.getString("avatar");

                            UserData user = new UserData(openId, name, avatar, LOGIN_TYPE);
                            interFace.onCallback(RESULT_CODE,backId, user);
                        }else{
                            String msg = data.getString("msg");
                            Tips.alertDialog(mActivity,errorTitle,msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }});
        }
    }
}
