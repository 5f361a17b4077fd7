/*
 * Robolectric tests of MainActivity's analytics, sharing, store, mail, clipboard, dialog and
 * locale calls. Effects are read back from the tag logs the providers write, the intents the
 * shadow records as started, the clipboard, and the latest toast or dialog. resolves registers an
 * app for one exact action and data, which is how a test turns the store or mail app on. Without
 * it, nothing resolves and the activity takes its fallback, such as a toast.
 */
package com.seldalia.unitysdk;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;

import com.seldalia.unitysdk.Lib.ShortUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsShareDialogsTest extends PluginTestBase {

    /**
     * The last line logged under FirebaseAnalytics; fails if nothing was logged.
     */
    private String lastFirebase() {
        List<String> l = logs("FirebaseAnalytics");
        return l.get(l.size() - 1);
    }

    /**
     * Matches on the intent's action and data only, for example ACTION_SENDTO with "mailto:".
     */
    private void resolves(String action, String data) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(action, Uri.parse(data)), info);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Shares go out wrapped in a chooser; the send intent itself is the chooser's EXTRA_INTENT.
     */
    private Intent shared() {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The test expects every shared picture to be written as share_img.png in the external cache
     * and sent through a content URI, and decodes that file to check its size.
     */
    private Bitmap sharedPicture(Intent send) throws Exception {
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.seldalia.unitysdk/share/share_img.png", uri.toString());
        return BitmapFactory.decodeFile(new File(activity.getExternalCacheDir(), "share_img.png").getPath());
    }

    /**
     * An empty w-by-h PNG encoded in Base64 with DEFAULT flags, the form share takes for raw or
     * data: pictures.
     */
    private static String png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    private void mailAppInstalled() {
        resolves(Intent.ACTION_SENDTO, "mailto:");
    }

    @Test
    public void startLogsOpenAndLogEventReachesFirebaseWithParams() {
        // Startup has already logged "open" as the first Firebase event.
        assertEquals("logEvent open {}", logs("FirebaseAnalytics").get(0));
        activity.logEvent("level");
        assertEquals("logEvent level {}", lastFirebase());
        // The value goes into the params as "value", the JSON params are merged in, and an empty
        // string is logged as "empty".
        activity.logEvent("buy", "5", "{\"item\":\"sword\",\"note\":\"\"}");
        assertEquals("logEvent buy {item=sword, note=empty, value=5}", lastFirebase());
    }

    @Test
    public void nullOrBadParamsLogTheEventWithoutParams() {
        // "NULL" or broken JSON drops the params; an empty value adds no "value" entry.
        activity.logEvent("a", "2", "NULL");
        assertEquals("logEvent a {value=2}", lastFirebase());
        activity.logEvent("b", "", "{\"k\":");
        assertEquals("logEvent b {}", lastFirebase());
    }

    @Test
    public void gameAnalyticsAndCustomHandlerGetTheEvent() {
        // GameAnalytics is off by default, so nothing is logged until the flag is set.
        activity.logEvent("x");
        assertTrue(logs("GameAnalytics").isEmpty());
        activity.mPlay68SdkManager.mAnalyticsManager.gameAnalyticsEnabled = true;
        String[] got = new String[3];
        activity.mPlay68SdkManager.setCustomLogEventHandler((n, v, p) -> {
            got[0] = n;
            got[1] = v;
            got[2] = p;
        });
        activity.logEvent("win", "3", "{bad");
        // "3" becomes 3.0 and "many", which isn't a number, becomes 0.0. The custom handler gets
        // all three raw strings unchanged, broken JSON and "NULL" included.
        assertEquals("design event win 3.0", logs("GameAnalytics").get(0));
        assertEquals("win 3 {bad", got[0] + " " + got[1] + " " + got[2]);
        activity.logEvent("lose", "many", "NULL");
        assertEquals("design event lose 0.0", logs("GameAnalytics").get(1));
        assertEquals("lose many NULL", got[0] + " " + got[1] + " " + got[2]);
    }

    @Test
    public void shareTextOpensChooserWithTitleAndStoreLink() {
        activity.share("text", "Play!", "u1");
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The title, a newline, then the store link whose URL-encoded referrer carries the third
        // argument "u1" as utm_content.
        assertEquals("Play!\nhttps://play.google.com/store/apps/details?id=com.seldalia.unitysdk"
                + "&referrer=utm_source%3Dgamehub.example%26utm_medium%3Dshare%26utm_term%3Dshare"
                + "%26utm_content%3Du1%26utm_campaign%3DUnity%2520SDK",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareImageSelectors() throws Exception {
        Bitmap asset = BitmapFactory.decodeStream(activity.getAssets().open("share_img.png"));
        // An empty picture argument shares the bundled share_img.png asset at its own size.
        activity.share("", "", "u");
        Bitmap sent = sharedPicture(shared());
        assertEquals(asset.getWidth(), sent.getWidth());
        assertEquals(asset.getHeight(), sent.getHeight());

        // Raw Base64, a data: URL and a path: file are all decoded, as the 3, 5 and 7 pixel widths
        // show.
        activity.share(png(3, 2), "", "u");
        assertEquals(3, sharedPicture(shared()).getWidth());

        activity.share("data:image/png;base64," + png(5, 2), "", "u");
        assertEquals(5, sharedPicture(shared()).getWidth());

        File file = new File(activity.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(png(7, 2), Base64.DEFAULT));
        }
        activity.share("path:" + file.getPath(), "", "u");
        assertEquals(7, sharedPicture(shared()).getWidth());

        // A path that can't be read falls back to a plain text share with no stream.
        activity.share("path:/no/such.png", "", "u");
        Intent send = shared();
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shortUriShortensUnderThePrefixElseKeepsTheLongLink() {
        String[] got = new String[1];
        // With a prefix, the callback gets that prefix plus ten word characters or dashes; a blank
        // prefix returns the long link unchanged.
        new ShortUri(activity, "https://x.page.link/", s -> got[0] = s).getShortUri("https://long/a");
        idle();
        assertTrue(got[0], got[0].matches("https://x\\.page\\.link/[\\w-]{10}"));
        new ShortUri(activity, " ", s -> got[0] = s).getShortUri("https://long/a");
        idle();
        assertEquals("https://long/a", got[0]);
    }

    @Test
    public void openMarketOpensTheStoreApp() {
        resolves(Intent.ACTION_VIEW, "market://details?id=a.b");
        activity.openMarket("a.b");
        assertEquals("market://details?id=a.b", started().getDataString());
    }

    @Test
    public void openMarketFallsBackToWebPageThenToast() {
        // With no store app and no web page resolvable, nothing starts and a toast is shown; once
        // the https page resolves, it opens instead.
        activity.openMarket("a.b");
        assertNull(started());
        assertEquals("Cannot open the store", ShadowToast.getTextOfLatestToast());
        resolves(Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=a.b");
        activity.openMarket("a.b");
        assertEquals("https://play.google.com/store/apps/details?id=a.b", started().getDataString());
    }

    @Test
    public void feedbackDialogShowsTextsAndMails() {
        mailAppInstalled();
        activity.feedback();
        Dialog d = latestDialog();
        assertEquals("Feedback", text(d, R.id.title));
        assertEquals("Tell us how to make the game better: feedback@gamehub.example", text(d, R.id.message));
        assertEquals("Send mail", text(d, R.id.yes));
        // Yes mails the shown address and closes the dialog.
        tap(d, R.id.yes);
        assertArrayEquals(new String[]{"feedback@gamehub.example"}, started().getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertFalse(d.isShowing());
    }

    @Test
    public void dialogButtons() {
        mailAppInstalled();
        resolves(Intent.ACTION_VIEW, "market://details?id=com.seldalia.unitysdk");
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        activity.feedback();
        // No on the feedback dialog copies the address to the clipboard.
        tap(latestDialog(), R.id.no);
        assertEquals("feedback@gamehub.example", clip.getPrimaryClip().getItemAt(0).getText());

        activity.giveMarking();
        Dialog d = latestDialog();
        assertEquals("Enjoying the game?", text(d, R.id.title));
        assertEquals("Would you rate us on Google Play?", text(d, R.id.message));
        assertEquals("Give feedback", text(d, R.id.yes));
        assertEquals("Rate now", text(d, R.id.no));
        // In the rating dialog, no ("Rate now") opens the store and yes opens the feedback dialog.
        tap(d, R.id.no);
        assertEquals("market://details?id=com.seldalia.unitysdk", started().getDataString());
        activity.giveMarking();
        tap(latestDialog(), R.id.yes);
        assertEquals("Feedback", text(latestDialog(), R.id.title));

        activity.support();
        d = latestDialog();
        assertEquals("Support", text(d, R.id.title));
        assertEquals("Need help? Write to support@gamehub.example", text(d, R.id.message));
        ViewGroup row = (ViewGroup) d.findViewById(R.id.yes).getParent();
        // The support dialog puts yes first in its button row.
        assertEquals(R.id.yes, row.getChildAt(0).getId());
        tap(d, R.id.yes);
        Intent mail = started();
        assertArrayEquals(new String[]{"support@gamehub.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Support: ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        activity.support();
        tap(latestDialog(), R.id.no);
        assertEquals("support@gamehub.example", clip.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void sendMailToOpensMailto() {
        mailAppInstalled();
        activity.sendMailTo("me@x.org", "Hi");
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"me@x.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void sendMailToRules() {
        // With no mail app, nothing starts and a toast explains why.
        activity.sendMailTo("me@x.org", "");
        assertNull(started());
        assertEquals("No email app found", ShadowToast.getTextOfLatestToast());
        mailAppInstalled();
        // An address with no "@" is refused with a toast before any intent starts.
        activity.sendMailTo("me.x.org", "Hi");
        assertNull(started());
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        activity.sendMailTo("me@x.org", "");
        // An empty subject becomes the package name followed by " Feedback!".
        assertEquals("com.seldalia.unitysdk Feedback!", started().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void clipboardTextCopiesAndToasts() {
        activity.clipboardText("abc");
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc", clip.getPrimaryClip().getItemAt(0).getText());
        assertEquals("abc copied to clipboard", ShadowToast.getTextOfLatestToast());
        // Empty text gets its own toast instead of the copied message.
        activity.clipboardText("");
        assertEquals("Nothing to copy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void localeAndCountryCodeFollowTheDevice() {
        assertEquals("fr_CA", activity.getLocale());
        assertEquals("ca", activity.getCountryCode());
    }
}
