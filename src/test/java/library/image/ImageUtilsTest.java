/*
 * Checks the ImageUtils builder end to end under Robolectric. Each test picks a source (a file, a
 * resource, a content Uri or a URL), adds transforms, and then either displays the result in the
 * shared ImageView or receives it through a load callback. Results arrive asynchronously, so the
 * tests poll with await, which idles the main looper between checks so that posted work can reach
 * the view. URL tests serve a generated PNG from a local MockWebServer, and the server is shut
 * down after every test.
 */
package library.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test, so every test gets a fresh ImageView and a fresh
     * server.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ImageView imageView = new ImageView(app);
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Encodes a fully transparent ARGB image of the given size as PNG bytes, so each test knows
     * the exact source dimensions.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s in all), idling the main looper before each
     * check so main-thread callbacks run. It returns the first non-null value, or null on timeout,
     * which makes the caller's next assertion or dereference fail.
     */
    private static <T> T await(Callable<T> result) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Waits until the view holds a BitmapDrawable and returns its bitmap; any other drawable type
     * counts as not yet shown.
     */
    private Bitmap shown() throws Exception {
        return await(() -> imageView.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) imageView.getDrawable()).getBitmap() : null);
    }

    @Test
    public void displayPutsTheTransformedFileImageInTheView() throws Exception {
        File file = folder.newFile("photo.png");
        java.nio.file.Files.write(file.toPath(), png(40, 20));
        ImageUtils.obtain(app).file(file).size(20, 10).round().border(3).display(imageView);
        Bitmap bitmap = shown();
        // decoded at half size (20x10), cut to a circle of 10 and ringed by the 3px border
        assertEquals(16, bitmap.getWidth());
        // Height equals width because the round crop is square: 10 + 3 + 3 = 16.
        assertEquals(16, bitmap.getHeight());
    }

    @Test
    public void loadCallsBackWithTheResourceBitmap() throws Exception {
        final Bitmap[] result = new Bitmap[1];
        // scale(8, 6) is expected to give exactly 8x6 whatever the icon's proportions. The
        // callback stores into a one-element array so that the lambda can write the result.
        ImageUtils.obtain(app).resource(android.R.drawable.ic_delete).scale(8, 6).load(bitmap -> result[0] = bitmap);
        Bitmap bitmap = await(() -> result[0]);
        assertEquals(8, bitmap.getWidth());
        assertEquals(6, bitmap.getHeight());
    }

    @Test
    public void contentUriFromTheAlbumLoadsThroughTheContentResolver() throws Exception {
        // the album's media provider is outside the app: its stream is handed to the resolver
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Robolectric's resolver shadow returns this stream for the Uri. Only the height 9 is
        // checked, which is enough to tell it apart from the width 12.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(12, 9)));
        ImageUtils.obtain(app).uri(uri).display(imageView);
        assertEquals(9, shown().getHeight());
    }

    @Test
    public void aFailedSourceShowsTheErrorImage() throws Exception {
        // The file is never created, so decoding fails and the view should get the error drawable;
        // any positive width proves that a bitmap was set.
        ImageUtils.obtain(app).file(new File(folder.getRoot(), "missing.png")).onError(android.R.drawable.ic_delete).display(imageView);
        assertTrue(shown().getWidth() > 0);
    }

    @Test
    public void urlLoadsThroughTheHttpLayer() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(png(30, 30))));
        // Port 0 picks a free port on the loopback address; server.url then builds the matching
        // address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ImageUtils.obtain(app).url(server.url("/get/head.png").toString()).round().display(imageView);
        // The test expects round() on the square 30x30 source, with no border, to keep the width
        // at 30.
        assertEquals(30, shown().getWidth());
        // takeRequest confirms that the loader asked the server for exactly this path.
        assertEquals("/get/head.png", server.takeRequest().getPath());
    }

    @Test
    public void cancelStopsAPendingLoad() throws Exception {
        // The 300 ms body delay keeps the load pending while cancel runs.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png(30, 30))).setBodyDelay(300, TimeUnit.MILLISECONDS));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ImageUtils.obtain(app).tag("avatar").url(server.url("/get/slow.png").toString()).onError(android.R.drawable.ic_delete).display(imageView);
        // Cancelling by tag must stop both the image and the error fallback: after waiting well
        // past the 300 ms delay and idling the looper, the view still has no drawable.
        ImageUtils.cancel("avatar");
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(imageView.getDrawable());
    }
}
