/*
 * Shows a large spinning progress indicator over an activity's content and removes it later on
 * request. startProgressBar builds the view, then on the UI thread adds it to the content and
 * creates a Handler. finishProgressBar posts a message to that Handler, whose callback hides the
 * view, detaches it and clears the field. The two methods share the progressBar and
 * progressHandler fields, so finishing depends on the start runnable having already run.
 */
package com.seldalia.unitysdk.Class;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class ProgressBar {
    /**
     * Message code that the Handler callback checks before removing the view; any other code is
     * ignored.
     */
    public static int PROGRESS_BAR_MSG = 101;
    public Activity mActivity;
    public android.widget.ProgressBar progressBar;
    public Handler progressHandler;

    public ProgressBar(Activity activity) {
        this.mActivity = activity;
    }

    public void finishProgressBar() {
        // Returns without effect if start was never called, or if its UI-thread runnable has not
        // yet created the Handler.
        if (progressBar == null || progressHandler == null)
            return;

        Message message = new Message();
        message.what = PROGRESS_BAR_MSG;
        progressHandler.sendMessage(message);
    }

    public void startProgressBar() {
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // The view is built on the calling thread, but it is only attached inside the UI-thread
        // runnable below.
        progressBar = new android.widget.ProgressBar(mActivity, null, android.R.attr.progressBarStyleLargeInverse);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.addContentView(progressBar, layoutParams);
                // Created inside the UI-thread runnable, so the Handler binds to the main looper
                // and the view removal in its callback runs on the UI thread.
                progressHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(@NonNull Message msg) {
                        if (msg.what == PROGRESS_BAR_MSG) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                                ((ViewGroup) progressBar.getParent()).removeView(progressBar);
                                // Clearing the field makes a repeated finish message do nothing,
                                // because of the null check above.
                                progressBar = null;
                            }
                        }

                        return false;
                    }
                });
            }
        });
    }
}
