/*
 * Drives MainActivity under Robolectric as the Unity host would. It first registers two device
 * apps that accept store and mail intents and creates the package's content providers. It then
 * sets the activity up and reads the calls file line by line. Each line is parsed as a JSON array,
 * its "$key" arguments are filled in from the Unity log by latest, and step either runs a built-in
 * action or calls a public MainActivity method by reflection. After startup and after every line,
 * report runs posted work and prints only what is new, using the logs, toasts and dialogs counters
 * as cursors; a sign-in launch seen there is kept for a later "signIn" line to answer.
 */
package com.seldalia.unitysdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Unity's part: starts MainActivity as the game would, then runs the calls file named by
 * -Dcalls=FILE, one JSON array a line: a public MainActivity method and its string arguments, or
 * ["wait", seconds], ["tap", buttonLabel], ["signIn", id, name, photoUrl] (["signIn"] cancels),
 * ["pause"], ["resume"], ["back"], ["destroy"]. An argument "$key" is the value of "key" in the
 * latest message to Unity that has it (e.g. "$unionId" of the ad just loaded, "$purchaseToken").
 * The device has a store app (market: and https: links) and a mail app (mailto:), as a phone has.
 * Prints what follows each line.
 * Run: mvn -q test -Dtest=UnityHostExample -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Drives the lifecycle steps (setup, pause, resume, stop, destroy) of the one activity that
     * every call goes to.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * How many Unity log lines, toasts and shown dialogs report has already printed; report moves
     * each one forward so every item is printed once.
     */
    private int logs, toasts, dialogs;
    /**
     * The latest sign-in intent the activity started for a result, as seen by report; the signIn
     * step answers this intent, so a "signIn" line only makes sense after such a launch has been
     * printed.
     */
    private Intent signInRequest;

    @Test
    public void run() throws Exception {
        // Registered before the activity is set up, so the activity finds these apps from its
        // first lifecycle call on.
        handles("store.app", Intent.ACTION_VIEW, "market", "https");
        handles("mail.app", Intent.ACTION_SENDTO, "mailto");
        // Android creates the package's content providers when its process starts; Robolectric doesn't.
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // Each provider the manifest declares is loaded by class name and created with its own
        // ProviderInfo; a class that isn't a ContentProvider makes asSubclass throw
        // ClassCastException and stops the run.
        for (ProviderInfo provider : packages.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
        // setup takes the activity through create, start, resume and visible, as the game's launch
        // would.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Prints what startup alone sent to Unity or showed, before the first call runs.
        report();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Blank lines and lines starting with "//" are skipped without being echoed.
            if (line.trim().isEmpty() || line.trim().startsWith("//")) {
                continue;
            }
            System.out.println("> " + line.trim());
            // A line that isn't a JSON array makes the constructor throw and ends the run.
            // getString returns the text of a number, so ["wait", 1.5] gives the argument "1.5".
            JSONArray call = new JSONArray(line);
            String name = call.getString(0);
            // A line with only a name, such as ["pause"], gives an empty argument array.
            String[] args = new String[call.length() - 1];
            for (int i = 0; i < args.length; i++) {
                args[i] = call.getString(i + 1);
                // The key is looked up without its "$". If no Unity message has that key, the
                // argument stays as written, for example "$nothing".
                if (args[i].startsWith("$")) {
                    args[i] = latest(args[i].substring(1), args[i]);
                }
            }
            step(name, args);
            report();
        }
    }

    /**
     * Runs one call. A name that matches no case falls through to reflection: the first public
     * method, declared or inherited, with that name and as many parameters as there are arguments
     * is invoked with the strings. If overloads share a count, getMethods' order decides which one
     * runs. A method with a parameter that isn't a String makes invoke throw
     * IllegalArgumentException.
     */
    private void step(String name, String[] args) throws Exception {
        switch (name) {
            case "wait":
                // Real time and looper time move together in 50 ms steps, so "0.5" gives about ten
                // rounds. Sleeping lets work on other threads progress, and idleFor runs what
                // comes due on the main looper. Zero or negative seconds run no round, and text
                // that isn't a number makes parseDouble throw.
                for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(args[0]) * 1000);
                     System.currentTimeMillis() < end; ) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                }
                return;
            case "tap":
                tap(args[0]);
                return;
            case "signIn":
                Intent result = new Intent();
                // With no arguments the sign-in is cancelled: an empty Intent goes back with
                // RESULT_CANCELED. A missing name or photo is put as a null extra.
                if (args.length > 0) {
                    result.putExtra(GoogleSignIn.EXTRA_ID, args[0])
                            .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, args.length > 1 ? args[1] : null)
                            .putExtra(GoogleSignIn.EXTRA_PHOTO_URL, args.length > 2 ? args[2] : null);
                }
                // Hands the result to the activity as the answer to the recorded request, as the
                // sign-in screen would.
                shadowOf(activity).receiveResult(signInRequest,
                        args.length > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
                return;
            case "pause": controller.pause(); return;
            case "resume": controller.resume(); return;
            case "back": activity.onBackPressed(); return;
            // Destroy goes through pause and stop first, in the order Android uses when an
            // activity finishes.
            case "destroy": controller.pause().stop().destroy(); return;
            default:
                for (Method method : MainActivity.class.getMethods()) {
                    if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                        Object answer = method.invoke(activity, (Object[]) args);
                        if (answer != null) {
                            System.out.println("  returns " + answer);
                        }
                        return;
                    }
                }
                // Reached when no public method has this name and this number of arguments.
                System.out.println("  no such call with " + args.length + " arguments");
        }
    }

    /** Lets an app of the device open intents of this action and these schemes. */
    private static void handles(String app, String action, String... schemes) throws Exception {
        // The activity has to exist before a filter can be added to it; addActivityIfNotPresent
        // keeps a second call for the same app from adding it again.
        ComponentName component = new ComponentName(app, app + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents resolve only to activities whose filter has CATEGORY_DEFAULT, so
        // without it these apps would never be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
    }

    /** The value of key, at any depth, in the latest message to Unity that has it; else otherwise. */
    private static String latest(String key, String otherwise) throws Exception {
        // Searched newest first, so the most recent message with the key wins.
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        for (int i = unity.size() - 1; i >= 0; i--) {
            String msg = unity.get(i).msg;
            // A Unity message is taken as Object.Method(json): the text between the first "(" and
            // the last character is parsed. For example, Other.Func({"code":0}) yields {"code":0}.
            Object value = find(new JSONTokener(msg.substring(msg.indexOf('(') + 1, msg.length() - 1)).nextValue(), key);
            if (value != null) {
                // A number or a nested object comes back as its text, ready to be passed as a
                // string argument.
                return value.toString();
            }
        }
        return otherwise;
    }

    /**
     * Depth-first search. An object's own key wins over anything nested in it, then its values are
     * searched in keys() order, and arrays are searched by index. The first non-null hit stops
     * both loops. Any other value, a string included, yields null.
     */
    private static Object find(Object json, String key) {
        Object value = null;
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            value = object.opt(key);
            for (Iterator<String> keys = object.keys(); value == null && keys.hasNext(); ) {
                value = find(object.opt(keys.next()), key);
            }
        } else if (json instanceof JSONArray) {
            for (int i = 0; value == null && i < ((JSONArray) json).length(); i++) {
                value = find(((JSONArray) json).opt(i), key);
            }
        }
        return value;
    }

    /**
     * Only dialogs that are still showing are searched, yes before no in each one. The label must
     * equal the button text exactly, and hidden buttons are skipped. Each dialog is expected to
     * have both yes and no ids.
     */
    private void tap(String label) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                for (int id : new int[]{R.id.yes, R.id.no}) {
                    Button button = dialog.findViewById(id);
                    if (button.getVisibility() == View.VISIBLE && label.contentEquals(button.getText())) {
                        button.performClick();
                        return;
                    }
                }
            }
        }
        System.out.println("  no button " + label);
    }

    /** Runs what is posted, then prints what the plug-in sent to Unity and showed since last time. */
    private void report() {
        // idle runs only tasks that are already due; delayed ones wait for a "wait" line.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        for (; logs < unity.size(); logs++) {
            System.out.println("  Unity <- " + unity.get(logs).msg);
        }
        // Only the latest toast's text is printed, so two toasts from one line appear as one.
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        // Each new dialog is printed with its visible button labels, no first and then yes.
        for (; dialogs < shownDialogs.size(); dialogs++) {
            Dialog dialog = shownDialogs.get(dialogs);
            List<String> buttons = new ArrayList<>();
            for (int id : new int[]{R.id.no, R.id.yes}) {
                Button button = dialog.findViewById(id);
                if (button.getVisibility() == View.VISIBLE) {
                    buttons.add(button.getText().toString());
                }
            }
            System.out.println("  dialog: " + ((TextView) dialog.findViewById(R.id.title)).getText()
                    + " | " + ((TextView) dialog.findViewById(R.id.message)).getText() + " | buttons " + buttons);
        }
        ShadowActivity.IntentForResult started;
        // Reading an intent removes it from the shadow's queue, so each launch is printed once.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            if (GoogleSignIn.ACTION_SIGN_IN.equals(intent.getAction())) {
                signInRequest = intent;
            }
            Bundle extras = intent.getExtras();
            System.out.println("  activity: " + intent.getAction() + " data=" + intent.getData()
                    + " type=" + intent.getType() + " extras=" + (extras == null ? "{}" : describe(extras)));
        }
        // Checked on every report, so once the activity is finishing every later report prints
        // this line again.
        if (activity.isFinishing()) {
            System.out.println("  the game quits");
        }
    }

    /**
     * Formats a bundle as {k=v, ...} in keySet order. A comma goes before every entry but the
     * first. String arrays go through Arrays.toString, a nested Intent (such as a chooser's
     * target) is formatted recursively, and anything else uses toString.
     */
    private static String describe(Bundle extras) {
        StringBuilder out = new StringBuilder("{");
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String[]) {
                value = Arrays.toString((String[]) value);
            }
            if (value instanceof Intent) {
                Intent inner = (Intent) value;
                value = "Intent(" + inner.getAction() + ", type=" + inner.getType() + ", extras="
                        + (inner.getExtras() == null ? "{}" : describe(inner.getExtras())) + ")";
            }
            out.append(out.length() > 1 ? ", " : "").append(key).append('=').append(value);
        }
        return out.append('}').toString();
    }
}
