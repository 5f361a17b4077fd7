/*
 * Turns a long link into a Firebase short dynamic link and hands the result to a callback. Without
 * a domain prefix the callback gets the long link at once, on the calling thread. Otherwise the
 * request runs asynchronously and a listener tied to the activity delivers the short link. On
 * failure or an empty result it logs an error and delivers the original long link, so the caller
 * sees a usable link in either case.
 */
package com.seldalia.unitysdk.Lib;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

public class ShortUri {
    public Activity mActivity;
    public String uriPrefix;
    /**
     * Receives either the shortened link or the original long link.
     */
    public Callback mCallback;

    public interface Callback {
        void onComplete(String shortDynamicLink);
    }

    public ShortUri(Activity activity, String uriPrefix, Callback callback) {
        this.mActivity = activity;
        this.uriPrefix = uriPrefix;
        this.mCallback = callback;
    }

    /**
     * 取得短连结
     */
    public void getShortUri(String longLink) {
        // Null or empty prefix skips Firebase entirely.
        if (uriPrefix == null || uriPrefix.equals("")) {
            mCallback.onComplete(longLink);
            return;
        }

        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(longLink))
                .setDomainUriPrefix(uriPrefix)
                .buildShortDynamicLink()
                .addOnCompleteListener(mActivity, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        String shortLink = null;

                        // shortLink stays null unless the task succeeded and both the result and
                        // its URI are non-null.
                        if (task.isSuccessful()) {
                            ShortDynamicLink shortDynamicLink = task.getResult();

                            if (shortDynamicLink != null) {
                                Uri uri = shortDynamicLink.getShortLink();

                                if (uri != null) { shortLink = uri.toString(); }
                            }
                        } else {
                            // Errors are logged only; the long link is still delivered below.
                            if (task.getException() != null) { Util.error(task.getException().getLocalizedMessage()); }
                            else { Util.error("unknown error"); }
                        }

                        if (shortLink != null) {
                            mCallback.onComplete(shortLink);
                        } else {
                            mCallback.onComplete(longLink);
                        }
                    }
                });
    }
}
