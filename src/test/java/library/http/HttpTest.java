/*
 * Drives annotated API interfaces, through Http.load and one HttpAdapter, against a MockWebServer
 * on loopback, and covers GET/POST, errors, timeouts, cancel, sync calls, multipart upload,
 * resumable download, TLS and the local-address setting. Before each test, setUp starts the server
 * and points HttpUtils.LOCAL_ADDRESS at it, and tearDown clears the property again. The adapter's
 * client uses a socket factory that connects only to loopback and lists any other target in
 * refused. A test enqueues canned answers, sends a call with a Recorder attached, and pumps the
 * main looper until onFinish. It then reads the requests the server recorded.
 */
package library.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;

import library.http.annotations.BaseUrl;
import library.http.annotations.Cache;
import library.http.annotations.CertificatePinner;
import library.http.annotations.Field;
import library.http.annotations.FormUrlEncoded;
import library.http.annotations.GET;
import library.http.annotations.Header;
import library.http.annotations.Headers;
import library.http.annotations.Multipart;
import library.http.annotations.POST;
import library.http.annotations.Part;
import library.http.annotations.Path;
import library.http.annotations.Proxy;
import library.http.annotations.Query;
import library.http.annotations.Ssl;
import library.http.annotations.SslKey;
import library.http.annotations.SslTrust;
import library.http.annotations.Timeout;
import library.http.progress.HttpProgressListener;
import library.http.serializable.SerializeParams;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpTest {

    /**
     * PKCS12 store that gives the mock server its TLS identity and also serves the client as trust
     * or key source, so the server's certificate passes its checks.
     */
    private static final String KEYSTORE = "src/test/resources/library/http/local.p12";

    /**
     * Base URL and header at interface level apply to every method; the GET test sees X-App next
     * to the per-call X-Token.
     */
    @BaseUrl("http://203.0.113.10/")
    @Headers(key = "X-App", value = "citizen")
    interface Api {
        /**
         * Sent as the Cache-Control header, as the first test asserts.
         */
        @Cache("no-cache")
        @GET("user/{id}/info")
        Hook<String> user(@Path("id") String id, @Query("q") String q, @Header("X-Token") String token);

        /**
         * Form fields are written in parameter order, with the bean's fields after the plain
         * field: token=t2&name=ann&age=7.
         */
        @FormUrlEncoded
        @POST("login")
        Hook<Bean> login(@Field("token") String token, @SerializeParams Bean bean);

        /**
         * The server never answers this call, so the read limit has to run out within await's
         * five-second bound for onTimeout to be reached.
         */
        @Timeout(read = 300)
        @GET("slow")
        Hook<String> slow();

        @Multipart
        @POST("upload")
        Hook<String> upload(@Part("token") String token, @Part("file") FilePart file);

        /**
         * The Download argument carries target, start offset, overwrite flag and progress
         * listener; the result is the written File.
         */
        @GET("apk")
        Hook<File> download(Download<File> download);
    }

    /**
     * With LOCAL_ADDRESS set, the call goes straight to the mock server and the declared proxy is
     * never contacted, since refused stays empty.
     */
    @BaseUrl("http://203.0.113.10/")
    @Proxy(host = "192.168.1.123", port = 8888)
    interface Proxied {
        @GET("get/x")
        Hook<String> get();
    }

    /**
     * Trust comes from KEYSTORE; pinned() adds a pin which, as the test asserts, the server's
     * certificate does not match.
     */
    @BaseUrl("https://203.0.113.10/")
    @Ssl("TLS")
    @SslTrust(keyType = "PKCS12", path = KEYSTORE, pwd = "secret")
    interface Secure {
        @GET("s")
        Hook<String> get();

        @CertificatePinner(pattern = "127.0.0.1", pins = "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=")
        @GET("s")
        Hook<String> pinned();
    }

    /**
     * Client key only, with no trust source, so the handshake depends on the JVM's default trust
     * settings.
     */
    @BaseUrl("https://203.0.113.10/")
    @SslKey(keyType = "PKCS12", path = KEYSTORE, pwd = "secret")
    interface KeyOnly {
        @GET("s")
        Hook<String> get();
    }

    /**
     * Gson fills these fields by name from the login JSON, and the same fields become the form
     * fields name and age.
     */
    static class Bean {
        String name;
        int age;

        Bean(String name, int age) {
            this.name = name;
            this.age = age;
        }
    }

    /**
     * Registered in setUp; the login answer, sent as application/json, is turned by it into a
     * Bean, while the plain "hello" body arrives as a String.
     */
    static class GsonConverter implements Converter<String, Object> {
        @Override
        public String[] getContentTypes() {
            return new String[]{"json"};
        }

        @Override
        public Object convert(String from, Type target) {
            return new Gson().fromJson(from, target);
        }
    }

    /**
     * Stores what each callback stage received; finished is the flag send waits on, and onMain
     * shows whether onSuccess ran on the main looper.
     */
    static class Recorder<T> extends HttpCallback<T> {
        T data;
        Exception failure;
        Exception timeout;
        boolean started;
        boolean cancelled;
        boolean finished;
        boolean onMain;

        @Override
        protected void onStart() {
            started = true;
        }

        @Override
        protected void onSuccess(T t) {
            data = t;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        protected void onFailure(Exception e) {
            failure = e;
        }

        @Override
        protected void onTimeout(Exception e) {
            timeout = e;
        }

        @Override
        protected void onCancel() {
            cancelled = true;
        }

        @Override
        protected void onFinish() {
            finished = true;
        }
    }

    /**
     * Keeps only the latest progress and total, so tests wait until both equal the expected byte
     * count.
     */
    static class Progress<T> implements HttpProgressListener<T> {
        long progress;
        long total;

        @Override
        public void onProgress(T object, long progress, long total, float scale, float speed) {
            this.progress = progress;
            this.total = total;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * JUnit makes a new test instance per test, so each test has its own server, refused list and
     * adapter.
     */
    private final MockWebServer server = new MockWebServer();
    /** Non-loopback addresses the clients tried to connect to; none is ever contacted. */
    private final List<SocketAddress> refused = new ArrayList<>();
    private HttpAdapter adapter;

    @Before
    public void setUp() throws IOException {
        // Port 0 takes any free port; the port actually bound goes into the local-address setting
        // on the next line.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Makes the library send requests for named hosts to this server instead.
        System.setProperty(HttpUtils.LOCAL_ADDRESS, "127.0.0.1:" + server.getPort());
        adapter = new HttpAdapter();
        adapter.addConverter(new GsonConverter());
        // Any attempt to reach a non-loopback address fails in LoopbackOnly and is recorded there.
        adapter.setHttpClient(new OkHttpClient.Builder().socketFactory(new LoopbackOnly()).build());
    }

    @After
    public void tearDown() throws IOException {
        // Cleared so a later test, or the last part of the proxy test, runs without the redirect.
        System.clearProperty(HttpUtils.LOCAL_ADDRESS);
        server.shutdown();
    }

    /**
     * Polls for up to 5000 ms and fails with "timed out" past that, idling the main looper on each
     * pass so callbacks posted there actually run under Robolectric.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        final long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Attaches a fresh Recorder to the hook and returns once onFinish has run, which ends every
     * outcome: success, failure, timeout or cancel.
     */
    private <T> Recorder<T> send(Hook<T> hook) throws InterruptedException {
        final Recorder<T> recorder = new Recorder<>();
        hook.callback(recorder);
        await(() -> recorder.finished);
        return recorder;
    }

    @Test
    public void getAndPostReachServerAndArriveConvertedOnMainThread() throws Exception {
        final Api api = Http.load(Api.class, adapter);
        server.enqueue(new MockResponse().setBody("hello"));
        // Answers are taken in order: "hello" goes to the GET and the JSON goes to the login.
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"name\":\"bo\",\"age\":9}"));

        // "7" fills the {id} placeholder and the space in "a b" is percent-encoded, giving
        // user/7/info?q=a%20b.
        final Recorder<String> get = send(api.user("7", "a b", "t1"));
        assertEquals("hello", get.data);
        assertTrue(get.onMain);
        RecordedRequest request = server.takeRequest();
        // Strips the protocol suffix so only method, path and query are compared.
        assertEquals("GET /user/7/info?q=a%20b", request.getRequestLine().replace(" HTTP/1.1", ""));
        assertEquals("t1", request.getHeader("X-Token"));
        assertEquals("citizen", request.getHeader("X-App"));
        assertEquals("no-cache", request.getHeader("Cache-Control"));

        final Recorder<Bean> post = send(api.login("t2", new Bean("ann", 7)));
        assertEquals("bo", post.data.name);
        assertEquals(9, post.data.age);
        request = server.takeRequest();
        assertEquals("POST /login", request.getRequestLine().replace(" HTTP/1.1", ""));
        assertEquals("token=t2&name=ann&age=7", request.getBody().readUtf8());
    }

    @Test
    public void serverErrorTimeoutAndCancelArriveAsTheirStages() throws Exception {
        final Api api = Http.load(Api.class, adapter);
        // The three answers are used in turn by the error call, the slow call and the call that
        // gets cancelled.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("oops"));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));

        final Recorder<String> error = send(api.user("1", null, null));
        // Failure message is code and reason joined by a colon; 500 yields "500:Server Error", and
        // no data is delivered.
        assertEquals("500:Server Error", error.failure.getMessage());
        assertNull(error.data);

        final Recorder<String> slow = send(api.slow());
        // A read timeout goes to onTimeout, not onFailure.
        assertTrue(slow.timeout instanceof SocketTimeoutException);
        // the failed answer gave its connection back, and the next request went on that connection
        server.takeRequest();
        assertEquals(1, server.takeRequest().getSequenceNumber());

        final Recorder<String> cancelled = new Recorder<>();
        // The tag groups the call so Http.cancel("screen") can reach it later.
        api.user("2", null, null).tag("screen").callback(cancelled);
        // Waits until this third request is at the server, so cancel hits a call that is in flight
        // and whose answer never comes.
        await(() -> cancelled.started && server.getRequestCount() == 3);
        Http.cancel("screen");
        await(() -> cancelled.finished);
        assertTrue(cancelled.cancelled);
        assertNull(cancelled.data);
        // Cancelling is reported through onCancel only, with neither data nor a failure.
        assertNull(cancelled.failure);
    }

    @Test
    public void executeReturnsTheResultOnTheCallingThread() throws Exception {
        server.enqueue(new MockResponse().setBody("sync"));
        // execute() blocks and returns the converted body on the test thread, so no looper pumping
        // is needed.
        assertEquals("sync", Http.load(Api.class, adapter).user("3", null, null).getHttpTask().execute());
    }

    @Test
    public void multipartUploadSendsTheFileWithProgress() throws Exception {
        final File file = folder.newFile("photo.jpg");
        // 3000 bytes, which is the total and final progress the test waits for.
        Files.write(file.toPath(), new byte[3000]);
        final Progress<File> progress = new Progress<>();
        server.enqueue(new MockResponse().setBody("ok"));

        final Recorder<String> upload = send(Http.load(Api.class, adapter).upload("t3", FilePart.create().file(file).progress(progress::onProgress)));
        assertEquals("ok", upload.data);
        // Progress may still be reported after onFinish, hence the wait.
        await(() -> progress.total == 3000 && progress.progress == 3000);
        final String body = server.takeRequest().getBody().readUtf8();
        // The token part declares Content-Length 2 for the two bytes "t3".
        assertTrue(body.contains("name=\"token\"\r\nContent-Length: 2\r\n\r\nt3"));
        assertTrue(body.contains("name=\"file\"; filename=\"photo.jpg\""));

        // the server drops the kept connection after the next upload; the client writes it again on a new one
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        server.enqueue(new MockResponse().setBody("again"));
        // Reset so the next wait proves the second upload sent the whole file again.
        progress.progress = 0;
        assertEquals("again", send(Http.load(Api.class, adapter).upload("t4", FilePart.create().file(file).progress(progress::onProgress))).data);
        await(() -> progress.total == 3000 && progress.progress == 3000);
        server.takeRequest();
        assertTrue(server.takeRequest().getBody().readUtf8().contains("filename=\"photo.jpg\""));
    }

    @Test
    public void downloadResumesFromTheRangeStart() throws Exception {
        final File target = new File(folder.getRoot(), "app.apk");
        // The .tmp file already holds 8 bytes, and range(8) asks only for the rest.
        Files.write(new File(target + ".tmp").toPath(), "01234567".getBytes(StandardCharsets.UTF_8));
        final Progress<File> progress = new Progress<>();
        server.enqueue(new MockResponse().setResponseCode(206).setBody("89"));

        final Recorder<File> download = send(Http.load(Api.class, adapter).download(Download.<File>create().target(target).range(8).progress(progress::onProgress)));
        assertEquals(target, download.data);
        assertEquals("0123456789", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        // Offset 8 becomes an open-ended Range header.
        assertEquals("bytes=8-", server.takeRequest().getHeader("Range"));
        // Progress includes the bytes already on disk: 8 kept plus 2 received gives 10 of 10.
        await(() -> progress.progress == 10 && progress.total == 10);

        // without a length (chunked) the rest still lands at the offset, and a fresh start drops what was left
        for (long start : new long[]{8, 0}) {
            Files.write(new File(target + ".tmp").toPath(), "01234567".getBytes(StandardCharsets.UTF_8));
            // One-byte chunks leave the answer without a Content-Length; status is 206 for a
            // resume and 200 for a fresh start.
            server.enqueue(new MockResponse().setResponseCode(start > 0 ? 206 : 200).setChunkedBody("89", 1));
            // overwrite(true) lets this pass replace the file left by the previous one.
            send(Http.load(Api.class, adapter).download(Download.<File>create().target(target).range(start).overwrite(true)));
            // Start 8 appends "89" to the kept "01234567"; start 0 drops those bytes and leaves
            // just "89".
            assertEquals(start > 0 ? "0123456789" : "89", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void downloadIntoAFolderTakesTheServersNameAndKeepsAnExistingFile() throws Exception {
        final File dir = folder.newFolder("dl");
        server.enqueue(new MockResponse().setHeader("Content-Disposition", "attachment; filename=\"app.apk\"").setBody("apk"));
        server.enqueue(new MockResponse().setHeader("Content-Disposition", "attachment; filename=\"app.apk\"").setBody("new"));

        // With a folder as target, the file name comes from the Content-Disposition header.
        assertEquals(new File(dir, "app.apk"), send(Http.load(Api.class, adapter).download(Download.<File>create().target(dir))).data);
        final Recorder<File> again = send(Http.load(Api.class, adapter).download(Download.<File>create().target(dir)));
        // Without overwrite, the second download fails with the existing-file message and leaves
        // the first file's content "apk" in place.
        assertTrue(String.valueOf(again.failure), again.failure.getMessage().contains("文件已存在"));
        assertEquals("apk", new String(Files.readAllBytes(new File(dir, "app.apk").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void sslTrustIsAppliedAndAPinMismatchFails() throws Exception {
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, "secret".toCharArray());
        }
        final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "secret".toCharArray());
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        // false turns off HTTP/2 upgrade over ALPN, so the server speaks HTTP/1.1 over TLS with
        // the keystore's key.
        server.useHttps(context.getSocketFactory(), false);
        server.enqueue(new MockResponse().setBody("secure"));
        server.enqueue(new MockResponse().setBody("secure"));

        final Secure secure = Http.load(Secure.class, adapter);
        assertEquals("secure", send(secure.get()).data);
        final Recorder<String> pinned = send(secure.pinned());
        // Same server and trust as get(), so only the pin check can cause this failure.
        assertTrue(String.valueOf(pinned.failure), pinned.failure instanceof SSLPeerUnverifiedException);
        assertNull(pinned.data);

        // with a client key and no trust source the system's trust (here pointed at the same store) decides
        server.enqueue(new MockResponse().setBody("secure"));
        // Points the default trust at the same store; the finally block clears these again so
        // later tests are not affected.
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        try {
            assertEquals("secure", send(Http.load(KeyOnly.class, adapter).get()).data);
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStoreType");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }

    @Test
    public void settingPointsNamedHostsHereAndSkipsTheNamedProxy() throws Exception {
        server.enqueue(new MockResponse().setBody("local"));
        assertEquals("local", send(Http.load(Proxied.class, adapter).get()).data);
        // A request declared for a remote base URL arrives here with the plain path.
        assertEquals("GET /get/x HTTP/1.1", server.takeRequest().getRequestLine());
        assertTrue(refused.isEmpty());

        System.clearProperty(HttpUtils.LOCAL_ADDRESS);
        // Without the setting, url() reports the declared base URL joined with the path.
        assertEquals("http://203.0.113.10/get/x", Http.load(Proxied.class, adapter).get().url());
        assertTrue(HttpUtils.isProxyAvailable(HttpUtils.getProxy(Proxied.class)));
    }

    /** Connects only to loopback addresses and records any other attempt. */
    private final class LoopbackOnly extends SocketFactory {
        @Override
        public Socket createSocket() {
            return new Socket() {
                @Override
                public void connect(SocketAddress address, int timeout) throws IOException {
                    // The cast expects an InetSocketAddress; any other non-loopback target is
                    // refused and recorded before connecting.
                    if (!((InetSocketAddress) address).getAddress().isLoopbackAddress()) {
                        refused.add(address);
                        throw new ConnectException("not loopback: " + address);
                    }
                    super.connect(address, timeout);
                }
            };
        }

        @Override
        public Socket createSocket(String host, int port) {
            // Each overload that would connect right away throws, so no socket can skip the
            // loopback check.
            throw new UnsupportedOperationException();
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Socket createSocket(InetAddress host, int port) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) {
            throw new UnsupportedOperationException();
        }
    }
}
