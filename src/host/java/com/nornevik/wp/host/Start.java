/*
 * Runs as a JUnit test under Robolectric, from main or a test runner, to drive the app as a device
 * would and report what its screen shows. start() copies System.out into mPrinted, runs an
 * optional server class, prepares the device through Device in the order the Application needs,
 * opens the launcher activity, runs walk()'s steps, and always ends in show(). mOpened holds the
 * activity stack and mCurrent the top activity. open(), closeFinished() and settle() keep their
 * lifecycle states and pending results in step with Android's, and settle() runs after every step.
 * mClock ties the main looper's time to real time, so delayed posts come due as they would on a
 * device.
 */
package com.nornevik.wp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ActionMenuView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app under Robolectric the way a device would. Sends the sticky battery
 * broadcast a device always has, presents Wi-Fi and the shared storage with its files, creates the
 * real Application, starts the manifest's launcher activity and follows the activities it starts
 * through their lifecycle (the app's services: ShadowAppServices), optionally walks a few UI steps,
 * then prints the texts of the visible views and saves a PNG of the screen. Host code only: no app
 * logic.
 *
 * Properties: start.screen (steps, see walk()), start.png (output file, default target/start.png),
 * start.server (optional class with a start() method, e.g. the server replacement, run first),
 * start.files (files on the shared storage, see Device.putFiles), start.contacts (NAME:PHONE,... in
 * the device's address book, see Device.addContacts).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowAppServices.class, qualifiers = "w480dp-h800dp") // the display that show() lays out and draws
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {

    /**
     * Must match the w480dp-h800dp qualifiers: show() measures, lays out and draws every window at
     * exactly this size.
     */
    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;

    /**
     * The activity of the top entry of mOpened, which steps act on; only open() and
     * closeFinished() change it.
     */
    private Activity mCurrent;
    private final List<Opened> mOpened = new ArrayList<>();
    /**
     * The real time the main looper was last advanced to; settle() idles the looper by the real
     * time that has passed since then.
     */
    private long mClock = System.currentTimeMillis();
    /** What was printed meanwhile (a code a server replacement printed), for type:ID={TEXT}. */
    private final java.io.ByteArrayOutputStream mPrinted = new java.io.ByteArrayOutputStream();

    /**
     * An opened activity: its controller, how it was started and by which, the finished ones it
     * started for a result (handed back before it resumes), its state, whether it hides those below.
     */
    private static final class Opened {
        ActivityController<? extends Activity> controller;
        /**
         * A requestCode below 0, like the launcher's -1, means no result is wanted.
         */
        IntentForResult started;
        /**
         * The entry that was on top when this one opened; null for the first.
         */
        Opened caller;
        /**
         * Finished activities this one started for a result, delivered in the order they finished,
         * once this one is uncovered.
         */
        final List<Opened> results = new ArrayList<>();
        /**
         * Starts true because setup() takes the activity all the way to resumed.
         */
        boolean resumed = true;
        boolean stopped;
        /**
         * False for a translucent theme or a floating window. It decides which entries below are
         * stopped and which ones show() draws.
         */
        boolean opaque;
    }

    /**
     * A first argument overrides start.screen. The trace of each failure is printed, and the exit
     * code is 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("start.screen", args[0]);
        }
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        java.io.PrintStream console = System.out;
        // Every byte goes both to the console and to mPrinted, with autoflush, so a later
        // type:ID={TEXT} step can read back what the app or this class printed.
        System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                mPrinted.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                console.write(b, off, len);
                mPrinted.write(b, off, len);
            }
        }, true));
        // The server class needs a public no-argument constructor and a public start() method. It
        // runs before any device state is set up.
        String server = System.getProperty("start.server", "");
        if (!server.isEmpty()) {
            Object s = Class.forName(server).getDeclaredConstructor().newInstance();
            s.getClass().getMethod("start").invoke(s);
        }
        // Order matters: the battery intent, network and storage go in before getApplication()
        // below first creates the Application.
        Device.sendStickyBattery();
        Device.present();
        Device.putFiles(System.getProperty("start.files", ""));
        Application app = RuntimeEnvironment.getApplication();
        // The media store and the contacts come after, because these need a Context.
        Device.indexMedia(app);
        Device.addContacts(app, System.getProperty("start.contacts", ""));
        // The manifest must declare a launcher activity; its intent names the component that
        // open() loads.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        // Request code -1: the launcher activity returns no result.
        open(new IntentForResult(launch, -1));
        // With a wait of 0, runs what is due once and handles the activities the launcher starts
        // or finishes at once, without waiting for background threads.
        settle(0);
        try {
            walk(System.getProperty("start.screen", "").trim());
        } finally { // the screen as it was when a step failed, too
            show(new File(System.getProperty("start.png", "target/start.png")));
        }
    }

    /**
     * Opens a started activity of the app; the one below is paused, and stopped once an opaque one
     * covers it (a translucent or floating one leaves it visible).
     */
    @SuppressWarnings("unchecked")
    private void open(IntentForResult started) throws Exception {
        // The current top is paused first if it is resumed, as Android pauses the old activity
        // before the new one starts.
        Opened below = mOpened.isEmpty() ? null : mOpened.get(mOpened.size() - 1);
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        // The intent must carry an explicit component; settle() sets one from resolveActivity for
        // activities the app starts.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        System.out.println("start " + cls.getName());
        Opened opened = new Opened();
        opened.started = started;
        opened.caller = below;
        // setup() takes the activity through create, start and resume, which is why a new entry
        // begins resumed.
        opened.controller = Robolectric.buildActivity(cls, started.intent).setup();
        mOpened.add(opened);
        mCurrent = opened.controller.get();
        TypedValue translucent = new TypedValue();
        mCurrent.getTheme().resolveAttribute(android.R.attr.windowIsTranslucent, translucent, true);
        // windowIsTranslucent resolves to data 0 when false or absent. A true value, or a floating
        // window such as a dialog theme, makes the entry not opaque.
        opened.opaque = translucent.data == 0 && !mCurrent.getWindow().isFloating();
        boolean covered = false;
        // From the top down, every entry below the first opaque one is stopped once. For example,
        // A (opaque), B (translucent) and a new translucent C stop nothing, while a new opaque D
        // stops C, B and A.
        for (int i = mOpened.size() - 1; i >= 0; i--) {
            Opened o = mOpened.get(i);
            if (covered && !o.stopped) {
                o.controller.stop();
                o.stopped = true;
            }
            covered |= o.opaque;
        }
    }

    /**
     * Destroys a finished activity, as Android does, its result (if it was started for one) kept for
     * the one that started it, wherever that is; when it was on top, the one below gets the results
     * kept for it and is resumed. False when none has finished.
     */
    private boolean closeFinished() {
        // Scans from the top, so the topmost finished activity goes first, and returns after one;
        // settle() calls again until none is left.
        for (int i = mOpened.size() - 1; i >= 0; i--) {
            Opened done = mOpened.get(i);
            if (!done.controller.get().isFinishing()) {
                continue;
            }
            // Only the callbacks it has not yet had: a paused one is stopped, and a stopped one is
            // only destroyed.
            if (done.resumed) {
                done.controller.pause();
            }
            if (!done.stopped) {
                done.controller.stop();
            }
            done.controller.destroy();
            System.out.println("finish " + done.controller.get().getClass().getName());
            mOpened.remove(i);
            // A result is kept only for an activity that asked for one (requestCode 0 or more) and
            // has a caller, and it goes to that caller even when the caller is not on top.
            if (done.started.requestCode >= 0 && done.caller != null) {
                done.caller.results.add(done);
            }
            // After the removal, i equal to the size means the finished one was on top, and i > 0
            // means one remains below it.
            if (i == mOpened.size() && i > 0) {
                Opened top = mOpened.get(i - 1);
                mCurrent = top.controller.get();
                // Results are delivered before the resume, each with the intent that started it,
                // its result code and its result intent.
                for (Opened result : top.results) {
                    shadowOf(mCurrent).receiveResult(result.started.intent, shadowOf(result.controller.get()).getResultCode(),
                            shadowOf(result.controller.get()).getResultIntent());
                }
                top.results.clear();
                // An uncovered activity that is itself finishing is not resumed; the next call
                // destroys it.
                if (!mCurrent.isFinishing() && !top.resumed) {
                    if (top.stopped) {
                        // A stopped activity is restarted before it resumes, as Android starts it
                        // again; a paused one only resumes.
                        top.controller.restart();
                    }
                    top.controller.resume();
                    top.resumed = true;
                    top.stopped = false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Runs what is due on the main looper, its clock moved on with real time, opens the app's
     * activities started meanwhile and destroys finished ones; waits up to
     * waitMs (real time, for the app's background threads) for a new activity to be started.
     */
    private void settle(long waitMs) throws Exception {
        long deadline = System.currentTimeMillis() + waitMs;
        while (true) {
            long now = System.currentTimeMillis();
            // Advances the main looper by the real time since the last call and runs what came
            // due. For example, a post delayed by 300 ms runs once 300 ms of real time have
            // passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - mClock));
            mClock = now;
            IntentForResult next = shadowOf(mCurrent).getNextStartedActivityForResult();
            if (next != null) {
                ResolveInfo info = mCurrent.getPackageManager().resolveActivity(next.intent, 0);
                // Only activities of the app's own package are opened. Others are printed and
                // dropped, because no other app runs here.
                if (info != null && info.activityInfo.packageName.equals(mCurrent.getPackageName())) {
                    next.intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                    open(next);
                    // Each opened activity renews the wait, capped at 1 s. With waitMs 5000, a
                    // chain of starts keeps being followed, but each link adds at most 1000 ms.
                    deadline = System.currentTimeMillis() + Math.min(waitMs, 1000);
                } else {
                    System.out.println("not an activity of the app: " + next.intent);
                }
            } else if (closeFinished()) {
                continue;
            } else if (System.currentTimeMillis() >= deadline) {
                return;
            } else {
                // Sleeps 100 ms of real time so background threads can post work; the next pass
                // moves the looper's clock by that time.
                Thread.sleep(100);
            }
        }
    }

    /**
     * Steps separated by ",": click:ID (a view id name), type:ID=TEXT (or type:[HINT]=TEXT, an empty
     * field by its hint; TEXT {AFTER} types what was last printed after AFTER on its line), swipe:ID=PAGE (a view pager),
     * tap:TEXT (the visible view showing TEXT, or its clickable parent, or the list row holding it;
     * on the dialog on top, else the screen; waits up to 15 s for it to show), item:ID=POSITION (a
     * row of a list or grid by its position), menu:ID (an item of the action bar's or action mode's
     * menu on show, else of the options menu), key:BACK|MENU, send:TYPE=PATH and
     * sendmultiple:TYPE=PATH;PATH... (ACTION_SEND / ACTION_SEND_MULTIPLE of files on the shared
     * storage, see start.files, as another app shares them), contacts:delete:NAME (the user deletes a
     * contact on the device), signup:EMAIL=PASSWORD (the sign-up page's part, see signup()),
     * wait:SECONDS, screen:OFF|ON (the power button), touch (the window on top),
     * network:NONE|MOBILE|WIFI, put:PATH;PATH (files made meanwhile, see Device.putNew), decode:TEXT
     * (a QR code the scan screen reads), or "login" (the welcome
     * screen's login with start.user / start.password).
     */
    private void walk(String screen) throws Exception {
        // Empty or "welcome" means the launcher screen itself, with no steps.
        if (screen.isEmpty() || screen.equals("welcome")) {
            return;
        }
        String login = "swipe:vPager=4,click:welcome_btn_login,type:welcome_login_mail=" + System.getProperty("start.user", "demo@example.com")
                + ",type:welcome_login_pwd=" + System.getProperty("start.password", "demo1234") + ",click:welcome_login_login";
        // "login" expands only as a whole step, and the added commas let it match as the first or
        // last step. For example, "login,tap:Home" becomes
        // ",swipe:vPager=4,...,click:welcome_login_login,tap:Home,".
        screen = ("," + screen + ",").replace(",login,", "," + login + ",");
        // substring(1) drops the leading comma, and split drops the trailing empty string, so no
        // step text can contain a comma.
        for (String step : screen.substring(1).split(",")) {
            System.out.println("step " + step);
            // A step without a colon, such as touch, uses the whole step as both kind and arg.
            int colon = step.indexOf(':');
            String kind = colon < 0 ? step : step.substring(0, colon);
            String arg = step.substring(colon + 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17)); // a frame: what changed is laid out and drawn
            if (kind.equals("click")) {
                // view() throws when nothing has the id, which ends the walk; the finally block in
                // start() still shows the screen.
                View v = view(arg);
                if (!seen(v)) { // a user cannot touch what does not show
                    System.out.println("not on screen (hidden or of no size), not clicked: " + arg);
                } else if (v.isEnabled() && v.isClickable()) { // a touch on a disabled or unclickable view does nothing
                    v.performClick();
                } else {
                    System.out.println((v.isEnabled() ? "not clickable: " : "disabled: ") + arg);
                }
            } else if (kind.equals("type")) {
                String[] kv = arg.split("=", 2);
                if (kv[1].startsWith("{") && kv[1].endsWith("}")) { // what was printed after TEXT, as a user copies it
                    String printed = mPrinted.toString();
                    // Only what was printed before this step's own "step" line is searched.
                    printed = printed.substring(0, printed.lastIndexOf("step " + step)); // before this step
                    String text = kv[1].substring(1, kv[1].length() - 1);
                    if (!printed.contains(text)) {
                        throw new IllegalArgumentException("nothing printed after " + text);
                    }
                    // For example, if "code: 4711 (valid)" was printed, {code:} types "4711
                    // (valid)": the rest of that line after the last occurrence, trimmed.
                    kv[1] = printed.substring(printed.lastIndexOf(text) + text.length()).split("\\R", 2)[0].trim();
                }
                ((TextView) (kv[0].startsWith("[") ? findText(kv[0]) : view(kv[0]))).setText(kv[1]);
            } else if (kind.equals("tap")) {
                long deadline = System.currentTimeMillis() + 15000;
                View v = findText(arg);
                // For up to 15 s of real time, while the text is missing: scroll the first
                // scrollable list of the top window, or else of the activity. Only when neither
                // can scroll does it settle for 200 ms.
                while (v == null && System.currentTimeMillis() < deadline) {
                    if (!scrollDown(top()) && !scrollDown(mCurrent.getWindow().getDecorView())) {
                        settle(200);
                    }
                    v = findText(arg);
                }
                // Climbs to the nearest clickable ancestor, but stops at a direct child of an
                // AdapterView, a list row, which is clicked as an item instead.
                while (v != null && !v.isClickable() && !(v.getParent() instanceof AdapterView)) {
                    ViewParent p = v.getParent();
                    v = p instanceof View ? (View) p : null;
                }
                if (v == null) {
                    throw new IllegalArgumentException("no clickable view shows " + arg);
                }
                if (v.isClickable()) {
                    v.performClick();
                } else {
                    // a row of a list or grid
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    // Calls the list's item click handling with the row, its position and its id.
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
            } else if (kind.equals("swipe")) {
                String[] kv = arg.split("=", 2);
                ((ViewPager) view(kv[0])).setCurrentItem(Integer.parseInt(kv[1]));
            } else if (kind.equals("menu")) {
                // An unknown name gives id 0, which no menu view holds, so the activity's options
                // menu is asked.
                int id = mCurrent.getResources().getIdentifier(arg, "id", mCurrent.getPackageName());
                ActionMenuView bar = menuShowing(mCurrent.getWindow().getDecorView(), id);
                if (bar != null) {
                    // an item of the bar's menu on show, e.g. an action mode's (overflow included)
                    bar.getMenu().performIdentifierAction(id, 0);
                } else {
                    shadowOf(mCurrent).clickMenuItem(id);
                }
            } else if (kind.equals("item")) {
                String[] kv = arg.split("=", 2);
                AdapterView<?> list = (AdapterView<?>) view(kv[0]);
                int position = Integer.parseInt(kv[1]);
                // The row is the child at POSITION minus the first visible position, so POSITION
                // must be on screen. For example, position 12 with rows shown from 10 uses child
                // 2.
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                        list.getItemIdAtPosition(position));
            } else if (kind.startsWith("send")) {
                // as another app shares files of the shared storage
                String[] kv = arg.split("=", 2);
                ArrayList<Uri> uris = new ArrayList<>();
                for (String path : kv[1].split(";")) {
                    // Each path is relative to the storage root. shareUri gives a media-store URI
                    // for an indexed picture, video or audio file, and a file URI otherwise.
                    uris.add(Device.shareUri(mCurrent, new File(Environment.getExternalStorageDirectory(), path)));
                }
                // TYPE is the MIME type. send uses only the first path; sendmultiple sends them
                // all as a list.
                Intent send = new Intent(kind.equals("send") ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType(kv[0]);
                if (kind.equals("send")) {
                    send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                } else {
                    send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
                // Started from the application context with NEW_TASK, as from outside the app;
                // settle() opens it if it resolves to an activity of the app.
                mCurrent.getApplicationContext().startActivity(send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (kind.equals("wait")) {
                // Waits SECONDS of real time in 200 ms settles, so the looper, background threads
                // and new activities all progress; wait:3 settles about 15 times.
                for (long end = System.currentTimeMillis() + Long.parseLong(arg) * 1000; System.currentTimeMillis() < end;) {
                    settle(200);
                }
            } else if (kind.equals("screen")) {
                // the power button: the screen goes off (the top activity is paused and stopped), or on again
                Opened o = mOpened.get(mOpened.size() - 1);
                if (arg.equals("OFF") && o.resumed) {
                    o.controller.pause().stop();
                    o.resumed = false;
                    o.stopped = true;
                    // SCREEN_OFF goes out after the activity has stopped. On ON, SCREEN_ON comes
                    // before the restart and USER_PRESENT after the resume.
                    mCurrent.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
                } else if (arg.equals("ON") && !o.resumed) {
                    mCurrent.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
                    o.controller.restart().resume();
                    o.resumed = true;
                    o.stopped = false;
                    mCurrent.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT)); // no lock set
                }
            } else if (kind.equals("signup")) {
                signup(arg);
            } else if (kind.equals("contacts") && arg.startsWith("delete:")) { // in the device's contacts app
                Device.deleteContact(mCurrent, arg.substring("delete:".length()));
            } else if (kind.equals("network")) {
                Device.network(mCurrent.getApplicationContext(), arg);
            } else if (kind.equals("put")) {
                Device.putNew(mCurrent.getApplicationContext(), arg);
            } else if (kind.equals("decode")) {
                decode(arg);
            } else if (kind.equals("touch")) {
                touch();
            } else if (kind.equals("key")) {
                // Any argument other than MENU sends BACK. The down and the up event both go
                // through the activity's dispatch.
                int code = arg.equals("MENU") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK;
                mCurrent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                mCurrent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            }
            // Steps that act on the UI wait up to start.wait ms (5000 by default) for a new
            // activity; all other steps only settle what is due.
            settle(kind.matches("click|tap|item|menu|send.*") ? Long.getLong("start.wait", 5000) : 0);
        }
    }

    /**
     * The outside sign-up page's part, as nothing runs its script here: with the sign-up screen on
     * top, the account EMAIL=PASSWORD is made at the sign-in service's sign-up side
     * (/oauth2/register next to /oauth2/token), and its tokens go, from a thread of the page's, to
     * loginByToken of the interface the screen registered on its WebView. A refusal is printed, as
     * the page shows it.
     */
    private void signup(String arg) throws Exception {
        String[] kv = arg.split("=", 2);
        Object found = null;
        for (View v : all(mCurrent.getWindow().getDecorView(), new ArrayList<>())) {
            // Visits every view of the activity's window. The last WebView in tree order decides,
            // giving its "JavaScriptInterface" object or null.
            found = v instanceof android.webkit.WebView ? shadowOf((android.webkit.WebView) v).getJavascriptInterface("JavaScriptInterface") : found;
        }
        // Copied into a final local so the thread below can use it.
        Object page = found;
        if (page == null) {
            throw new IllegalArgumentException("no sign-up page on " + mCurrent.getClass().getName());
        }
        // The endpoint comes from the app's configuration, with its /oauth2/token path swapped for
        // /oauth2/register.
        String signIn = com.nornevik.android.library.config.ConfigManager.API.HAWANA_OAUTH_URL.getURL();
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(
                signIn.replace("/oauth2/token", "/oauth2/register")).openConnection();
        // setDoOutput makes the request a POST, whose body is the URL-encoded username and
        // password form.
        post.setDoOutput(true);
        post.getOutputStream().write(("username=" + java.net.URLEncoder.encode(kv[0], "UTF-8") + "&password="
                + java.net.URLEncoder.encode(kv[1], "UTF-8")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        com.google.gson.JsonObject answer;
        // The reply must be a JSON object. An error status makes getInputStream throw, which ends
        // the walk.
        try (java.io.Reader in = new java.io.InputStreamReader(post.getInputStream(), java.nio.charset.StandardCharsets.UTF_8)) {
            answer = com.google.gson.JsonParser.parseReader(in).getAsJsonObject();
        }
        // A reply without access_token counts as a refusal: its error_description is printed and
        // the screen is left as it was.
        if (!answer.has("access_token")) {
            System.out.println("sign-up page: " + answer.get("error_description").getAsString());
            return;
        }
        // loginByToken runs on a thread of its own and is joined, so the app's interface code runs
        // off the main thread; what it posts to the main looper waits for the settle below.
        Thread script = new Thread(() -> {
            try {
                page.getClass().getMethod("loginByToken", String.class, String.class, String.class).invoke(page,
                        answer.get("username").getAsString(), answer.get("access_token").getAsString(),
                        answer.get("refresh_token").getAsString());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        script.start();
        script.join();
        settle(Long.getLong("start.wait", 5000)); // the app signs in and opens its next screen
    }


    /**
     * A QR code before the scan screen's camera: its decoder's answer, the code's text, goes to the
     * screen's handler as decode_succeeded, as the decoder thread sends it. Robolectric never makes
     * the preview's surface, so first it is made (the holder's callbacks), and the screen opens the
     * camera and starts its decoder.
     */
    private void decode(String text) throws Exception {
        // Every shown SurfaceView's holder callbacks get surfaceCreated, then surfaceChanged with
        // the view's laid-out size. The callback list is copied first, so a callback that adds or
        // removes callbacks does not disturb the loop.
        for (View v : all(mCurrent.getWindow().getDecorView(), new ArrayList<>())) {
            if (v instanceof android.view.SurfaceView && v.isShown()) {
                android.view.SurfaceHolder holder = ((android.view.SurfaceView) v).getHolder();
                for (android.view.SurfaceHolder.Callback c : new ArrayList<>(shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) {
                    c.surfaceCreated(holder);
                    c.surfaceChanged(holder, android.graphics.PixelFormat.OPAQUE, v.getWidth(), v.getHeight());
                }
            }
        }
        // The activity must have a public getHandler(); the message goes to the handler it
        // returns.
        android.os.Handler handler = (android.os.Handler) mCurrent.getClass().getMethod("getHandler").invoke(mCurrent);
        int succeeded = mCurrent.getResources().getIdentifier("decode_succeeded", "id", mCurrent.getPackageName());
        // what is the app's decode_succeeded id, and obj is a Result holding the text in QR
        // format, with no raw bytes and no result points.
        android.os.Message.obtain(handler, succeeded, new com.google.zxing.Result(text, null, null, com.google.zxing.BarcodeFormat.QR_CODE))
                .sendToTarget();
    }

    /** A finger's touch (down and up) in the middle of the window on top. */
    private void touch() {
        // Down and up share one timestamp at the centre of the top window, for example (240, 400)
        // for a full 480x800 window, with no move in between.
        View top = top();
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            top.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, top.getWidth() / 2f, top.getHeight() / 2f, 0));
        }
    }

    /** A view a user can see: shown, and of some size. */
    private static boolean seen(View v) {
        // A view that is shown but measures 0 by 0, for example before its first layout, counts as
        // not seen.
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0;
    }

    /** The views of the tree, v first. */
    private static List<View> all(View v, List<View> into) {
        // Depth-first pre-order: a parent comes before its children, and children come in index
        // order.
        into.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), into);
        }
        return into;
    }

    /** A swipe up on the first shown list that has rows below: it scrolls by its height. False when none has. */
    private static boolean scrollDown(View root) {
        for (View v : all(root, new ArrayList<>())) {
            if (v instanceof android.widget.AbsListView && seen(v) && v.canScrollVertically(1)) {
                ((android.widget.AbsListView) v).scrollListBy(v.getHeight() * 3 / 4);
                return true;
            }
        }
        return false;
    }

    /** The window on top: a popup or the dialog showing over the activity, or the activity's. */
    private View top() {
        // A showing popup comes before a dialog, and a dialog before the activity; only the latest
        // popup and the latest dialog are checked.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView();
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : mCurrent.getWindow().getDecorView();
    }

    /**
     * Looks first for the app's id in the activity, preferring a shown copy, then for the
     * platform's id, then, while none is seen, in the latest showing dialog. Throws when nothing
     * has the name.
     */
    private View view(String idName) {
        int id = mCurrent.getResources().getIdentifier(idName, "id", mCurrent.getPackageName());
        View v = id == 0 ? null : mCurrent.findViewById(id);
        for (View seen : id == 0 ? new ArrayList<View>() : all(mCurrent.getWindow().getDecorView(), new ArrayList<>())) {
            // v starts as findViewById's pick. The first shown match in tree order replaces it
            // only while v is not itself shown.
            v = seen.getId() == id && seen(seen) && (v == null || !seen(v)) ? seen : v; // of views with the id, one on show
        }
        if (v == null) { // the platform's id on the screen, e.g. a grid's android:id/custom
            int own = mCurrent.getResources().getIdentifier(idName, "id", "android");
            v = own == 0 ? null : mCurrent.findViewById(own);
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if ((v == null || !seen(v)) && dialog != null && dialog.isShowing()) {
            // a view of the dialog on top (ids of the app, or the platform's, e.g. button1)
            int own = id != 0 ? id : mCurrent.getResources().getIdentifier(idName, "id", "android");
            View shown = own == 0 ? null : dialog.findViewById(own);
            v = shown != null ? shown : v;
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + mCurrent.getClass().getName());
        }
        return v;
    }

    /** The action bar's (or action mode's) menu view on show whose menu has the item, or null. */
    private static ActionMenuView menuShowing(View v, int itemId) {
        // Depth-first; the first shown ActionMenuView whose menu holds the item is returned.
        if (v instanceof ActionMenuView && v.isShown() && ((ActionMenuView) v).getMenu().findItem(itemId) != null) {
            return (ActionMenuView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ActionMenuView found = menuShowing(((ViewGroup) v).getChildAt(i), itemId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The visible view showing text, on the dialog on top if one shows, else on the activity. */
    private View findText(String text) {
        // Searches the top window first. When a dialog or popup is on top and lacks the text, the
        // activity's window is searched too, so text behind a dialog can still match.
        View v = findText(top(), text);
        return v != null ? v : findText(mCurrent.getWindow().getDecorView(), text);
    }

    private static View findText(View v, String text) {
        // A hidden view hides its whole subtree, so the search does not descend into it.
        if (!v.isShown()) {
            return null;
        }
        // Only the whole text matches; "Save" does not match "Save all".
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof EditText && ((EditText) v).getHint() != null && text.equals("[" + ((EditText) v).getHint() + "]")) {
            return v; // an empty field by its hint, as printed
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show(File png) throws Exception {
        // When the stack is empty, nothing is drawn and no PNG is written.
        if (mOpened.isEmpty()) {
            System.out.println("screen: none (the app's last activity has finished)");
            return;
        }
        System.out.println("screen: " + mCurrent.getClass().getName());
        if (org.robolectric.shadows.ShadowToast.getLatestToast() != null) {
            System.out.println("last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        View root = mCurrent.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        int bottom = mOpened.size() - 1; // a translucent top window shows the ones below it, down to an opaque one
        // For example, A (opaque) under B (translucent) draws A, then B; an opaque top is drawn
        // alone.
        while (bottom > 0 && !mOpened.get(bottom).opaque) {
            bottom--;
        }
        // Each window is measured and laid out at exactly 480x800 and drawn onto the same bitmap,
        // the lowest first.
        for (Opened o : mOpened.subList(bottom, mOpened.size())) {
            View window = o.controller.get().getWindow().getDecorView();
            window.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, WIDTH, HEIGHT);
            window.draw(new Canvas(bitmap)); // before the texts: drawing ends a pager's or list's scroll
        }
        View top = top();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && top == dialog.getWindow().getDecorView()) { // top() holds it only while it shows
            Canvas canvas = new Canvas(bitmap); // the dialog's window over the dimmed screen, centred
            canvas.drawColor(0x99000000);
            // Centres the dialog by its own laid-out size; for example, a 400x300 window is drawn
            // from (40, 250).
            canvas.translate((WIDTH - top.getWidth()) / 2f, (HEIGHT - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // Texts are printed after drawing: the activity's first, then the top window's if it is a
        // different one.
        printTexts(root);
        if (top != root) {
            System.out.println("dialog:");
            printTexts(top);
        }
        printNotifications();
        // Made absolute first, so a bare name like out.png resolves in the working directory.
        File dir = png.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png.getAbsolutePath());
    }

    /** The status bar: the notifications the app has posted, by id, with their title and text. */
    private void printNotifications() {
        android.app.NotificationManager manager = (android.app.NotificationManager) mCurrent.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification n : shadowOf(manager).getActiveNotifications()) {
            android.os.Bundle extras = n.getNotification().extras;
            CharSequence text = extras.getCharSequence(android.app.Notification.EXTRA_TEXT); // a title alone shows alone
            // A missing title prints as "null", and the text follows after " | " when there is
            // one.
            String texts = extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + (text == null ? "" : " | " + text);
            // With no title but a custom layout, the layout is inflated and its visible, non-empty
            // TextViews are joined with " | " instead.
            if (extras.getCharSequence(android.app.Notification.EXTRA_TITLE) == null && n.getNotification().contentView != null) {
                texts = ""; // a layout of the app's own: the texts it shows
                for (View v : all(n.getNotification().contentView.apply(mCurrent, null), new ArrayList<>())) {
                    if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
                        texts += (texts.isEmpty() ? "" : " | ") + ((TextView) v).getText();
                    }
                }
            }
            System.out.println("notification " + n.getId() + ": " + texts);
        }
    }

    private static void printTexts(View v) {
        // The page text comes from the last loadData, else loadDataWithBaseURL, else the last URL.
        // Style blocks and tags become spaces, whitespace is collapsed, and text past 160
        // characters is cut with "...".
        if (v instanceof android.webkit.WebView && v.isShown()) { // no web renderer here: the page's text
            org.robolectric.shadows.ShadowWebView web = shadowOf((android.webkit.WebView) v);
            org.robolectric.shadows.ShadowWebView.LoadData page = web.getLastLoadData();
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL based = web.getLastLoadDataWithBaseURL();
            String data = page != null ? page.data : based != null ? based.data : null;
            String text = data == null ? String.valueOf(web.getLastLoadedUrl()) : data.replaceAll("(?s)<style.*?</style>|<[^>]+>", " ").replaceAll("\\s+", " ").trim();
            System.out.println("  WebView: " + (text.length() > 160 ? text.substring(0, 160) + "..." : text));
        }
        // Skips, together with its subtree, a view that is hidden or has no part inside its
        // window, for example one scrolled out of sight.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            // An empty field prints its hint in brackets, the same form that type:[HINT] and
            // tap:[HINT] look for.
            if (text.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
                text = "[" + ((EditText) v).getHint() + "]";
            }
            if (text.length() > 0) {
                System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
