package com.seldalia.unitysdk;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the Unity host example does and reads what the plug-in sends to Unity.
 */
public abstract class PluginTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startActivity() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.setUnityObjectName("Obj");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper in step with real time, for replies that come over the network. */
    protected static void waitReal(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Every message logged under tag so far; under "Unity", what was sent as "object.method(json)". */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The replies Unity's method got on object Obj, oldest first. */
    protected static List<JSONObject> replies(String method) throws Exception {
        List<JSONObject> replies = new ArrayList<>();
        String prefix = "Obj." + method + "(";
        for (String message : logs("Unity")) {
            if (message.startsWith(prefix)) {
                replies.add(new JSONObject(message.substring(prefix.length(), message.length() - 1)));
            }
        }
        return replies;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static void tap(Dialog dialog, int buttonId) {
        ((Button) dialog.findViewById(buttonId)).performClick();
        idle();
    }
}
