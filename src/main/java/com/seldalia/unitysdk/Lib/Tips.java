/*
 * Shows a dialog with a title and message on the UI thread; confirming it dismisses the dialog and
 * then shuts the app down through Util.finishAndQuit.
 */
package com.seldalia.unitysdk.Lib;

import android.app.Activity;

import com.seldalia.unitysdk.Class.SelfDialog;

public class Tips {
    static public void alertDialog(Activity activity, String title, String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SelfDialog selfDialog = new SelfDialog(activity);
                selfDialog.setTitle(title);
                selfDialog.setMessage(message);
                // Pressing the button labelled OK ends the activity and, after a delay, the
                // process.
                selfDialog.setYesOnclickListener("OK", new SelfDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        selfDialog.dismiss();
                        Util.finishAndQuit(activity);
                    }
                });

                selfDialog.setNoOnclickListener("gone", null);
                selfDialog.show();
            }
        });
    }
}
