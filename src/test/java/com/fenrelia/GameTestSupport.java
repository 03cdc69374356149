/*
 * Base for the game tests. Before each test it loads the app's properties file, lets a subclass
 * change it, starts a StubServer and points the HTTP proxy properties at it. It also tees
 * System.out so that lines printed by the engine bridge can be parsed into events. Tests start
 * AppActivity, send calls through KYPlatform and idle the main looper; awaitEvent walks the
 * printed events in order and consumes each one it returns. After each test, System.out is
 * restored and the server is stopped.
 */
package com.fenrelia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.cocos2dx.host.GameHost;
import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the game as its host does: the stand-in servers behind the HTTP proxy setting, AppActivity
 * started, the script's calls through KYPlatform, and the events the script receives read from the
 * engine bridge's printed lines.
 */
public abstract class GameTestSupport {
    protected StubServer server;
    protected AppActivity game;
    /**
     * The System.out in place before the test, restored in stopServer.
     */
    private PrintStream out;
    /**
     * Holds everything printed during the test and is never cleared, so events() reparses all of
     * it on every call.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Index in events() just past the last event awaitEvent returned; later waits start looking
     * from here.
     */
    private int eventsRead;

    /** Server settings a test class changes (see StubServer). */
    protected void configureServer(Properties config) {
    }

    @Before
    public void startServer() throws Exception {
        Properties config = new Properties();
        // The path is relative to the working directory, so the tests must run from the module
        // root.
        try (FileInputStream in = new FileInputStream("src/main/assets/qdplatinfo.properties")) {
            config.load(in);
        }
        configureServer(config);
        server = new StubServer(config);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Port 0 lets the server choose a free port; the port start returns becomes the proxy
        // port.
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
        out = System.out;
        // Autoflush is on, so each println reaches printed at once.
        System.setOut(new PrintStream(new TeeStream(out, printed), true, "UTF-8"));
        // Log capture starts before the game does, so answered and logged see every line.
        ShadowLog.setupLogging();
    }

    @After
    public void stopServer() {
        System.setOut(out);
        server.stop();
    }

    /** Starts the game with its permissions granted and agrees to the protocol if it asks. */
    protected AppActivity startGame() {
        // Both storage permissions are granted first, so AppActivity's permission check succeeds
        // and it creates its platform.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        // The protocol dialog may not be shown, in which case the view is null and the click is
        // skipped.
        View agree = viewOnTop("obvifen_common_protocol_agree_btn");
        if (agree != null) {
            agree.performClick();
        }
        idle();
        return game;
    }

    protected AppActivity startAndLogin() throws Throwable {
        startGame();
        call("initSDK");
        call("showLogin");
        awaitEvent(143);
        // awaitEvent consumes in order, so 188 must be printed after 143, or this wait times out.
        awaitEvent(188);
        return game;
    }

    protected String call(String... fields) throws Throwable {
        // The call returns synchronously; idle then drains what it posted to the main looper
        // before the answer is returned.
        String answer = KYPlatform.call(fields);
        idle();
        return answer;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread (and lets background requests finish) until the condition holds. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds, each advancing the looper 10 ms and then sleeping 25 ms of real time,
        // so background threads get at least 5 s to answer.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** Every event the script received so far, as "event:text". */
    protected List<String> events() {
        List<String> list = new ArrayList<String>();
        // Drops the line's last character and the prefix, reads the number up to the first comma,
        // skips one character after the comma and drops the body's last character. So
        // callback(143,"a=1") becomes 143:a=1.
        for (String line : new String(printed.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("[script] KYPlatform.callback(")) {
                String body = line.substring("[script] KYPlatform.callback(".length(), line.length() - 1);
                int comma = body.indexOf(',');
                list.add(body.substring(0, comma) + ":" + body.substring(comma + 2, body.length() - 1));
            }
        }
        return list;
    }

    /** The text of the next event with this number that the script receives. */
    protected String awaitEvent(int event) throws InterruptedException {
        final String prefix = event + ":";
        await(() -> {
            List<String> all = events();
            // Only events from eventsRead on are searched, so an event already returned is never
            // returned twice.
            for (int i = eventsRead; i < all.size(); i++) {
                if (all.get(i).startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        });
        List<String> all = events();
        // No bound is needed because the wait above proved a match exists. Moving eventsRead past
        // it leaves any unread events of other numbers before it out of reach.
        for (int i = eventsRead; ; i++) {
            if (all.get(i).startsWith(prefix)) {
                eventsRead = i + 1;
                return all.get(i).substring(prefix.length());
            }
        }
    }

    /**
     * Checks every event ever printed, whether consumed or not.
     */
    protected void assertNoEvent(int event) {
        for (String e : events()) {
            assertTrue("unexpected event " + e, !e.startsWith(event + ":"));
        }
    }

    /** What a page's file chooser receives when the picker closes with this result. */
    protected static Uri[] chosen(Activity page, WebView web, int resultCode, Intent data) {
        // A one-element array carries the answer out of the lambda; it starts as Uri.EMPTY and
        // stays that way if the callback never runs.
        Uri[][] answer = {{Uri.EMPTY}};
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> answer[0] = uris,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN_MULTIPLE; }
                    public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
        // The page started a picker for a result; answering that intent with the given code and
        // data is what drives the callback.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, resultCode, data);
        return answer[0];
    }

    /** The view with this id name in the dialog on top, else in the game's activity. */
    protected View viewOnTop(String idName) {
        return GameHost.viewOnTop(game, idName);
    }

    /**
     * Writes every byte to both the real output and the buffer; the methods are synchronized so
     * concurrent writers reach both streams in the same order.
     */
    private static class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a;
        private final java.io.OutputStream b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public synchronized void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public synchronized void write(byte[] buf, int off, int len) throws java.io.IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}
