package cn.com.braviria.smartcity.sco_citizen_platform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Android runs it, here under Robolectric: the backend stand-in on this machine with the
 * HTTP layer's address setting pointed at it, the screens the app starts brought up one after another,
 * each printed (name and visible text) and, where Robolectric draws, saved as a picture under
 * target/screens/.
 */
public final class Screens {

    private Screens() {
    }

    /** Starts the backend stand-in on a free port and points the app's addresses at it. */
    public static BackendServer startServer(File apkFolder) throws IOException {
        BackendServer server = new BackendServer(0, apkFolder);
        System.setProperty("library.http.local", "127.0.0.1:" + server.port());
        return server;
    }

    /** Starts an activity as the app would and returns it once it is on the screen. */
    public static <T extends Activity> T launch(Class<T> clz, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(clz, intent).setup();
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
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("[screen] " + activity.getClass().getSimpleName() + " " + texts);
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
