package cn.com.braviria.smartcity.sco_citizen_platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.Login_Activity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubs.server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Android runs it, here under Robolectric: the backend stand-in on this machine with the
 * HTTP layer's address setting pointed at it, the screens the app starts brought up one after another,
 * each printed (name and visible text) and, where Robolectric draws, saved as a picture under
 * target/screens/.
 */
public final class Screens {

    private static final List<ActivityController<?>> LAUNCHED = new ArrayList<>();

    private Screens() {
    }

    /** Starts the backend stand-in on a free port and points the app's addresses at it. */
    public static BackendServer startServer(File apkFolder) throws IOException {
        BackendServer server = new BackendServer(0, apkFolder);
        System.setProperty("library.http.local", "127.0.0.1:" + server.port());
        return server;
    }

    /** The backend stand-in for one test class (a @ClassRule): started before its tests, stopped after. */
    public static final class Backend extends ExternalResource {
        public BackendServer server;

        @Override
        protected void before() throws IOException {
            server = startServer(Files.createTempDirectory("apks").toFile());
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** The JavaScript bridge ("androidHandler") that a screen's X5 web view (id x5) gives its page. */
    public static Object bridge(View root) {
        View web = ((com.tencent.smtt.sdk.WebView) root.findViewById(R.id.x5)).getView();
        return shadowOf((android.webkit.WebView) web).getJavascriptInterface("androidHandler");
    }

    /** Registers a user on the stand-in with the SMS code it issues; returns the user's id. */
    public static String register(BackendServer server, String phone, String password) throws IOException {
        String base = "http://" + System.getProperty("library.http.local") + "/publicworkstation/userManage/";
        String code = post(base + "regMobileCode.action", "phoneNumber=" + phone).get("result").getAsString();
        post(base + "userRegister.action", "loginName=" + phone + "&password=" + password + "&verifyCode=" + code);
        return (String) server.userByLogin(phone).get("id");
    }

    /** Logs in through the login screen (typed phone and password) and waits for its answer. */
    public static void login(String phone, String password) {
        Login_Activity login = launch(Login_Activity.class, new Intent());
        ((TextView) login.findViewById(R.id.et_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        for (int i = 0; i < 250 && !login.isFinishing(); i++) {
            idle(20);
        }
    }

    private static JsonObject post(String url, String form) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** Starts an activity as the app would and returns it once it is on the screen. */
    public static <T extends Activity> T launch(Class<T> clz, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(clz, intent).setup();
        LAUNCHED.add(controller);
        idle();
        return show(controller.get());
    }

    /** Runs the main looper, giving the background work (HTTP calls) up to the given time to post. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle() {
        idle(0);
    }

    /**
     * Runs the main looper, its clock going on with the real one (so frames lay out changed lists), until
     * done holds (true) or the time is up (false).
     */
    public static boolean idleUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
        return true;
    }

    /** Destroys every activity launched so far, so none of them stays on the app's event bus. */
    public static void closeAll() {
        for (ActivityController<?> controller : LAUNCHED) {
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        LAUNCHED.clear();
    }

    /** Clicks the visible view under root that shows this text; false when there is none. */
    public static boolean click(View root, String text) {
        View view = find(root, text);
        return view != null && view.performClick();
    }

    /**
     * Waits until the app starts another activity and brings it up; null when none comes in time.
     */
    public static Activity next(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                try {
                    Class<? extends Activity> clz = Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    return launch(clz, intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            sleep(20);
        }
    }

    /** Taps the first shown view under root whose text is the given one, as the user does. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Reports the screen as the top of the app's task, as ActivityManager does for the screen in front. */
    public static void onTop(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    /** Brings a screen to the front again, as Android does when the one started over it finishes. */
    public static void resume(Activity activity) {
        for (ActivityController<?> controller : LAUNCHED) {
            if (controller.get() == activity) {
                controller.pause().resume();
            }
        }
        idle();
    }

    /** Recreates a screen as Android does when the configuration changes; returns the new instance. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : LAUNCHED) {
            if (controller.get() == activity) {
                controller.recreate();
                idle();
                return (T) controller.get();
            }
        }
        throw new IllegalStateException(activity + " was not launched here");
    }

    /**
     * Lays out shared storage as a device does, the app's external files and Downloads under the external
     * storage root (the FileProvider's external-path), and grants the given permissions.
     */
    public static void device(String... permissions) {
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // the FileProvider keeps its roots across tests (the JVM's class state): read them afresh
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Prints the screen's name and visible text, and saves its picture. */
    public static <T extends Activity> T show(T activity) {
        View root = activity.getWindow().getDecorView();
        System.out.println("[screen] " + activity.getClass().getSimpleName() + " " + texts(root));
        save(root, activity.getClass().getSimpleName());
        return activity;
    }

    /** The visible text under a view (a screen, a dialog's window, a toast), in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void save(View root, String name) {
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (RuntimeException | IOException e) {
            System.out.println("[screen] " + name + " not drawn: " + e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
