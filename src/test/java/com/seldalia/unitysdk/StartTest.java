/*
 * Checks the first call Unity makes: onReady with an object#method name is answered on that object
 * with code 0, the payload and a 32-character unionId, and it leaves no callback entry behind.
 */
package com.seldalia.unitysdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends PluginTestBase {

    @Test
    public void onReadyAnswersUnityOnTheNamedObject() throws Exception {
        activity.onReady("Obj#OnReady", "p");
        // The answer is posted, so the looper must run before the reply can be read.
        idle();

        List<JSONObject> replies = replies("OnReady");
        assertEquals(1, replies.size());
        JSONObject reply = replies.get(0);
        assertEquals(0, reply.getInt("code"));
        assertEquals("p", reply.getString("payload"));
        assertEquals(32, reply.getString("unionId").length());
        assertTrue(activity.mPlay68SdkManager.mCallbackDataMap.isEmpty());
    }
}
