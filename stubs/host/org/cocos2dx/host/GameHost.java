/*
 * The start command's host: a stand-in for the device and the engine's shell around the game.
 * Robolectric runs AppActivity; the stand-in servers (stubserver.StubServer) answer the app's
 * HTTP through the http.proxyHost/http.proxyPort settings. Standard input carries, one a line,
 * the script's calls (fields separated by '|', e.g. "sendData|enterGameServer|1001|Hero") or what
 * a person does: "tap <view id name>" in the window on top, "grant" / "deny" the system's
 * permission request, "back", "wait <seconds>", "quit". It prints the events the game receives
 * ([script] lines, from the engine bridge's stand-in) and each activity, dialog and toast that
 * shows. The device's storage is kept in target/device between starts.
 */
package org.cocos2dx.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrelia.KYPlatform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
    private static final File DEVICE = new File("target/device");
    private final Deque<Activity> activities = new ArrayDeque<Activity>();
    private int dialogsSeen;
    private int toastsSeen;

    public static void main(String[] args) throws Exception {
        Properties config = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/qdplatinfo.properties")) {
            config.load(in);
        }
        StubServer server = new StubServer(config);
        int port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.out.println("[host] stand-in servers on port " + port);
        for (Failure failure : JUnitCore.runClasses(GameHost.class).getFailures()) {
            System.out.println("[host] " + failure.getTrace());
        }
        server.stop();
        System.exit(0);
    }

    @Test
    public void run() throws Throwable {
        restoreDevice();
        final BlockingQueue<String> input = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line);
                }
            } catch (IOException ignored) {
            }
            input.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        activities.push(Robolectric.buildActivity(AppActivity.class).setup().get());
        System.out.println("[activity] " + AppActivity.class.getName());
        while (true) {
            String line = input.poll(50, TimeUnit.MILLISECONDS);
            if (line != null && !line.trim().isEmpty()) {
                System.out.println("> " + line);
                if (line.trim().equals("quit")) {
                    break;
                }
                try {
                    handle(line.trim());
                } catch (Throwable t) {
                    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    if (handler == null) {
                        throw t;
                    }
                    handler.uncaughtException(Thread.currentThread(), t);
                }
                saveDevice();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            report();
        }
        saveDevice();
    }

    private void handle(String line) throws Throwable {
        String[] words = line.split("\\s+", 2);
        if (words[0].equals("tap")) {
            View view = viewOnTop(top(), words[1]);
            System.out.println(view == null ? "[host] no view " + words[1] + " on top" : "[host] tapped " + words[1]);
            if (view != null) {
                view.performClick();
            }
        } else if (words[0].equals("grant") || words[0].equals("deny")) {
            answerPermissions(words[0].equals("grant"));
        } else if (words[0].equals("back")) {
            top().onBackPressed();
        } else if (words[0].equals("wait")) {
            long end = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000);
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                report();
            }
        } else {
            System.out.println("[host] " + line.split("\\|")[0] + " returned \"" + KYPlatform.call(line.split("\\|", -1)) + "\"");
        }
    }

    private Activity top() {
        while (activities.size() > 1 && activities.peek().isFinishing()) {
            activities.pop();
        }
        return activities.peek();
    }

    /** The view with this id name in the dialog on top, else in the activity. */
    public static View viewOnTop(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i).findViewById(id);
            }
        }
        return activity.findViewById(id);
    }

    private void answerPermissions(boolean grant) {
        AppActivity game = (AppActivity) activities.peekLast();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        if (request == null) {
            System.out.println("[host] no permission request");
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            try {
                Files.write(new File(DEVICE, "granted").toPath(), (String.join("\n", request.requestedPermissions) + "\n").getBytes(),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                System.out.println("[host] " + e);
            }
        }
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Prints what showed since the last look; starts the app's own activities that were asked for. */
    private void report() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            StringBuilder text = new StringBuilder();
            collectText(dialogs.get(dialogsSeen).getWindow().getDecorView(), text);
            System.out.println("[dialog] " + text);
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                System.out.println("[permission request] " + String.join(", ", intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
                continue;
            }
            System.out.println("[activity] " + intent);
            try {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activities.push(Robolectric.buildActivity(screen, intent).setup().get());
            } catch (Exception notOurs) {
                // another app's screen (browser, dialer, QQ): shown by the device, not here
            }
        }
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static File dataDir() {
        return RuntimeEnvironment.getApplication().getDataDir();
    }

    private static File externalDir() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    private void restoreDevice() throws IOException {
        DEVICE.mkdirs();
        File granted = new File(DEVICE, "granted");
        if (granted.exists()) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Files.readAllLines(granted.toPath()).toArray(new String[0]));
        }
        copy(new File(DEVICE, "data"), dataDir());
        copy(new File(DEVICE, "external"), externalDir());
    }

    private void saveDevice() throws IOException {
        copy(dataDir(), new File(DEVICE, "data"));
        copy(externalDir(), new File(DEVICE, "external"));
    }

    private static void copy(File from, File to) throws IOException {
        if (!from.isDirectory()) {
            return;
        }
        try (Stream<Path> files = Files.walk(from.toPath())) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Path target = to.toPath().resolve(from.toPath().relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
