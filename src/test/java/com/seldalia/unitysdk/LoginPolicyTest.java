/*
 * Drives Google Play sign-in through MainActivity against a local user-center server on port 8686.
 * Each test checks what Unity is sent, the progress bar, dialogs, toasts and FirebaseAnalytics
 * events. Sign-in is answered by feeding a result to the started sign-in intent. The server's
 * reply comes over the network, so tests wait in real time with waitReal. Tests that never start
 * the server see a failed connection, and stopServer frees the port after each test.
 */
package com.seldalia.unitysdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.seldalia.unitysdk.Class.DataClass.UserData;
import com.seldalia.unitysdk.Manager.Play68SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import usercenter.UserCenterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginPolicyTest extends PluginTestBase {
    /**
     * Stays null until a test starts it, and stopServer skips it in that case.
     */
    private UserCenterServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private void startServer() throws Exception {
        server = new UserCenterServer().start(8686);
    }

    /**
     * A full login: the request, the sign-in result, then 1.5 s of real time for the server round
     * trip.
     */
    private void login(String id, String name, String photo) throws Exception {
        activity.googlePlayLogin("OnLogin", "p");
        signIn(id, name, photo);
        waitReal(1500);
    }

    private void signIn(String id, String name, String photo) {
        // The login is expected to have started the Google sign-in activity, whose intent is
        // answered here in place.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, request.getAction());
        Intent result = new Intent().putExtra(GoogleSignIn.EXTRA_ID, id)
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name)
                .putExtra(GoogleSignIn.EXTRA_PHOTO_URL, photo);
        // A null id stands for a cancelled sign-in and sends RESULT_CANCELED.
        shadowOf(activity).receiveResult(request,
                id == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        idle();
    }

    private ProgressBar bar() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Searches from the last child down, so the most recently added progress bar wins; null
        // means none is on screen.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof ProgressBar) {
                return (ProgressBar) content.getChildAt(i);
            }
        }
        return null;
    }

    private static int events(String name) {
        int n = 0;
        for (String message : logs("FirebaseAnalytics")) {
            // The trailing space keeps a name from also counting longer event names that start
            // with it.
            n += message.startsWith("logEvent " + name + " ") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void loginAnswersUnityWithTheServersUser() throws Exception {
        startServer();
        activity.googlePlayLogin("OnLogin", "p");
        // The bar shows while sign-in is pending and is gone as soon as the sign-in result
        // arrives, before the server has answered.
        assertEquals(View.VISIBLE, bar().getVisibility());
        signIn("g1", "Ann", "http://x/a.png");
        assertNull(bar());
        waitReal(1500);

        List<JSONObject> replies = replies("OnLogin");
        assertEquals(1, replies.size());
        JSONObject reply = replies.get(0);
        assertEquals(0, reply.getInt("code"));
        assertEquals("p", reply.getString("payload"));
        assertEquals(32, reply.getString("unionId").length());
        // The id is the server's openId for type 1 and the Google id; type 1 is also what
        // getLastAccount reports.
        assertEquals(UserCenterServer.openId("1", "g1"), reply.getString("id"));
        assertEquals("Ann", reply.getString("name"));
        assertEquals("http://x/a.png", reply.getString("avatar"));
        // The callback entry is expected to be removed once it has been answered.
        assertTrue(activity.mPlay68SdkManager.mCallbackDataMap.isEmpty());
    }

    @Test
    public void cancelledSignInToastsAndAnswersEmptyWithoutRequest() throws Exception {
        login(null, null, null);

        assertEquals(activity.getString(R.string.user_cancel_login), ShadowToast.getTextOfLatestToast());
        List<JSONObject> replies = replies("OnLogin");
        assertEquals(1, replies.size());
        // length() counts keys, so the reply is an empty JSON object.
        assertEquals(0, replies.get(0).length());
        // A request to the stopped server would raise the error dialog.
        assertNull(latestDialog());
        assertNull(bar());
    }

    @Test
    public void policyShownAfterLoginIsAcceptedOnce() throws Exception {
        startServer();
        login("g3", "Cy", "");
        Dialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.policy_title), text(dialog, R.id.title));
        // The policy dialog follows the login and logs one shown event.
        assertEquals(1, events("tos_popup_shown"));

        tap(dialog, R.id.yes);
        assertFalse(dialog.isShowing());
        assertEquals(1, events("tos_popup_accepted"));
        // Accepting again through policy() is expected to log nothing more, so the accepted event
        // stays at one.
        activity.policy();
        idle();
        tap(latestDialog(), R.id.yes);
        assertEquals(1, events("tos_popup_accepted"));
        // Lets anything still pending settle before the second login.
        waitReal(300);

        int shown = ShadowDialog.getShownDialogs().size();
        login("g3", "Cy", "");
        assertEquals(2, replies("OnLogin").size());
        // A second login of the same account shows no new dialog and logs no second shown event.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(1, events("tos_popup_shown"));
    }

    @Test
    public void decliningThePolicyQuits() throws Exception {
        startServer();
        login("g4", "Di", "");
        tap(latestDialog(), R.id.no);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void policyAloneShowsHtmlAndAcceptSendsNothing() throws Exception {
        activity.policy();
        idle();
        Dialog dialog = latestDialog();
        String html = activity.getString(R.string.policy_message);
        // The resource holds <b> markup, so matching the Html.fromHtml text shows that the markup
        // is rendered rather than printed raw.
        assertEquals(Html.fromHtml(html, 0).toString(), text(dialog, R.id.message));
        assertTrue(html.contains("<b>"));

        tap(dialog, R.id.yes);
        assertFalse(dialog.isShowing());
        // Accepting from policy() alone, outside a login, logs no accepted event and does not
        // quit.
        assertEquals(0, events("tos_popup_accepted"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serverErrorsShowTheErrorDialog() throws Exception {
        // No server is running, so the request fails and the error dialog shows, and Unity gets no
        // reply.
        login("g5", "Ed", "");
        Dialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.error_tips_title), text(dialog, R.id.title));
        assertTrue(text(dialog, R.id.message).startsWith("Connection failed, Reason: "));
        assertTrue(replies("OnLogin").isEmpty());

        startServer();
        Play68SdkManager manager = activity.mPlay68SdkManager;
        // Calls the union-user step directly with a UserData whose first field is empty, which the
        // server rejects with user_id is missing.
        manager.mGooglePlayLoginManager.handleUnionUser(manager.mLoginCallbackInterface,
                new UserData("", "Ed", "", "1"), manager.mGooglePlayLoginCbName);
        waitReal(1500);
        assertEquals("user_id is missing", text(latestDialog(), R.id.message));
        assertTrue(replies("OnLogin").isEmpty());
    }

    @Test
    public void lastAccountIsTheSignedInOne() throws Exception {
        startServer();
        // With a null name and photo, the name falls back to the Google id and the avatar to an
        // empty string.
        login("g6", null, null);
        assertEquals("g6", replies("OnLogin").get(0).getString("name"));
        Map<String, String> user =
                activity.mPlay68SdkManager.mGooglePlayLoginManager.getLastAccount();
        assertEquals("g6", user.get("id"));
        assertEquals("g6", user.get("name"));
        assertEquals("", user.get("avatar"));
        assertEquals("1", user.get("type"));
    }
}
