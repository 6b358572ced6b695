/*
 * Runs one HTTP request described by an HttpTask on OkHttp and turns the response into a typed
 * result or a downloaded file. On the async path, callback() stores the listener and submits this
 * object to a shared pool. run() then posts a start message, calls doInBackground(), posts a
 * cancel or finish message to a main-looper Handler, and waits on LOCK_KEEP_ALIVE until
 * onDestroy() wakes it. doInBackground() builds the request with request() and the client with
 * call(), then picks the result form from the callback's generic parameter or the task's return
 * class. Exceptions come back as values rather than being thrown; execute() rethrows them for
 * synchronous use, and onPostExecute() routes them to onTimeout or onFailure.
 */
package library.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import library.http.progress.HttpProgressHelper;
import library.http.ssl.SslUtils;
import library.utils.Logger;

import okhttp3.Call;
import okhttp3.CertificatePinner;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpThread extends Thread implements Cancelable {

    /**
     * Message codes read by ResponseHandler; only the fact that the three differ matters.
     */
    private static final int MSG_START = 0x11;
    private static final int MSG_CANCEL = MSG_START + 1;
    private static final int MSG_FINISH = MSG_START + 2;
    /**
     * This unbounded cached pool runs each HttpThread as a plain Runnable, because start() is
     * never called here. It also runs the teardown tasks posted by cancel().
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * The worker waits on this monitor after posting its last message, so its pool thread stays
     * taken until onDestroy() on the main thread notifies it.
     */
    private final Object LOCK_KEEP_ALIVE = new Object();

    /**
     * The cast holds because newCachedThreadPool returns a ThreadPoolExecutor; the count only
     * feeds the log line in onDestroy().
     */
    private static int getActiveCount() {
        return ((ThreadPoolExecutor) executor).getActiveCount();
    }

    /**
     * Set on the worker in doInBackground() and read from other threads by cancel(); onDestroy()
     * clears it.
     */
    private Call call;
    private ResponseBody responseBody;
    /**
     * Filled by request() with the full URL; until then getRequestUrl() falls back to the task's
     * raw url.
     */
    private String requestUrl;
    private HttpCallback callback;
    protected final HttpTask httpTask;
    /**
     * Once set it never resets, so a second cancel() does nothing and run() reports a cancel even
     * if the response already arrived.
     */
    private boolean isCancelled = false;

    public HttpThread(@NonNull HttpTask httpTask) {
        this.httpTask = httpTask;
    }

    /* 输出调试内容到控制台 */
    public void printLog(Object msg) {
        if (httpTask != null && httpTask.isDebuggable())
            HttpUtils.debug(msg);
    }

    /* 输出调试内容到控制台 */
    public void printLog(String s, Object... params) {
        if (httpTask != null && httpTask.isDebuggable())
            HttpUtils.debug(s, params);
    }

    /**
     * 发送Http请求
     *
     * @param callback 请求结果监听器
     */
    public <T> void callback(HttpCallback<T> callback) {
        this.callback = callback;
        // If submission throws, the exception is swallowed and none of the callback methods are
        // ever called.
        try {
            executor.submit(this);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            Logger.debug(e);
        } catch (Error e) { }
    }

    /**
     * 同步方式发送Http请求
     *
     * @param c   请求结果对象类型
     * @param <T> 请求结果对象
     */
    public <T> T execute(Class<T> c) throws Exception {
        // The class is used by doInBackground() only when no callback with a generic parameter is
        // set.
        httpTask.returnClass(c);
        return execute();
    }

    /**
     * Runs on the caller's thread with no handler messages, so onStart, onSuccess and onFinish are
     * not called. Exception results are rethrown and any other result is cast unchecked to T.
     */
    protected <T> T execute() throws Exception {
        Object result = doInBackground();
        if (result instanceof Exception) {
            throw (Exception) result;
        }
        return (T) result;
    }

    /**
     * 取消请求
     */
    @Override
    public void cancel() {
        // Only the first call acts. If the Call is not built yet, only the flag is set, and run()
        // checks that flag before starting the request.
        if (!isCancelled) {
            this.isCancelled = true;
            if (call != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The null checks are repeated inside the task because onDestroy() may
                            // clear these fields before the task runs.
                            if (call != null) call.cancel();
                        } catch (Exception e) { /* ignore */ }
                        try {
                            if (responseBody != null) responseBody.close();
                        } catch (Exception e) { /* ignore */ }
                    }
                });
            }
        }
    }

    /**
     * Synchronized so that concurrent callers get a single Handler bound to the main looper.
     */
    private synchronized Handler getHandler() {
        if (mHandler == null) {
            mHandler = new ResponseHandler(this, Looper.getMainLooper());
        }
        return mHandler;
    }

    @Override
    public void run() {
        try {
            // The lock is held while messages are posted and is released only by wait().
            // onDestroy() on the main thread cannot enter its own synchronized block before the
            // worker is waiting, so the notify cannot be lost.
            synchronized (LOCK_KEEP_ALIVE) {
                Object result = null;
                if (!isCancelled) {
                    Message initMsg = new Message();
                    initMsg.what = MSG_START;
                    getHandler().sendMessage(initMsg);
                    result = doInBackground();
                }
                // Checked again after doInBackground(), so a cancel during the request drops the
                // result and only onCancelled runs.
                if (isCancelled) {
                    Message cancelMsg = new Message();
                    cancelMsg.what = MSG_CANCEL;
                    getHandler().sendMessage(cancelMsg);
                } else {
                    Message finishMsg = new Message();
                    finishMsg.what = MSG_FINISH;
                    finishMsg.obj = result;
                    getHandler().sendMessage(finishMsg);
                }
                // Blocks until onDestroy() calls notifyAll. Interruption or any other exception
                // ends run() silently.
                LOCK_KEEP_ALIVE.wait();
            }
        } catch (Exception e) { /* ignore */ }
    }

    private ResponseHandler mHandler;

    /**
     * A static class with an explicit owner reference; it calls the matching lifecycle hook on the
     * main thread for each message code.
     */
    private static final class ResponseHandler extends Handler {

        private final HttpThread httpThread;

        public ResponseHandler(HttpThread httpThread, Looper looper) {
            super(looper);
            this.httpThread = httpThread;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START:
                    httpThread.onPreExecute();
                    break;
                case MSG_CANCEL:
                    httpThread.onCancelled();
                    break;
                case MSG_FINISH:
                    httpThread.onPostExecute(msg.obj);
                    break;
            }
        }
    }

    /* 请求被取消时 */
    protected void onCancelled() {
        try {
            // The SocketException is only built to be printed as debug output; it is never thrown.
            printLog(new SocketException("Http Request Cancelled @ url : \n" + getRequestUrl()));
            if (callback != null) callback.onCancel();
        } catch (Exception e) {
            Logger.debug(e);
        } finally {
            // onDestroy() runs whether or not onCancel throws, so the worker is always released on
            // this path.
            onDestroy();
        }
    }

    /**
     * Final step of both onCancelled() and onPostExecute(). It wakes the waiting worker, fires
     * onFinish after the outcome callback, and drops the references so a later cancel() finds
     * nothing to close.
     */
    private void onDestroy() {
        try {
            synchronized (LOCK_KEEP_ALIVE) {
                LOCK_KEEP_ALIVE.notifyAll();
            }
        } catch (Exception e) { /* ignore */ }
        try {
            if (callback != null) callback.onFinish();
        } catch (Exception e) { /* ignore */ } finally {
            callback = null;
            call = null;
            responseBody = null;
            printLog("LOCK_KEEP_ALIVE @ActiveCount #" + getActiveCount());
        }
    }

    private String getRequestUrl() {
        return requestUrl != null ? requestUrl : httpTask.getUrl();
    }

    /**
     * Joins the base URL and the path. For GET, or when no method is set, params and queries are
     * appended as a query string; other methods carry params in the body built by request().
     */
    public String parseUrl() {
        String pathUrl = HttpUtils.parseUrl(httpTask.getBaseUrl(), httpTask.getUrl());
        if (httpTask.getMethod() == null || httpTask.getMethod() == HttpMethod.GET)
            pathUrl = HttpUtils.getFullGetUrl(pathUrl, httpTask.getParams(), httpTask.getQueries());
        return pathUrl;
    }

    public Request request() {
        // Also records the URL so later log lines show what was actually requested.
        String fullUrl = requestUrl = parseUrl();
        final Request.Builder builder = new Request.Builder();

        final HttpMethod method = httpTask.getMethod() != null ? httpTask.getMethod() : HttpMethod.GET;
        // When both flags are set, the form body is the one attached at the end, because the form
        // check comes first.
        final FormBody.Builder formBuilder = httpTask.isFormUrlEncoded() ? new FormBody.Builder() : null;
        final MultipartBody.Builder multipartBuilder = httpTask.isMultipart() ? new MultipartBody.Builder() : null;

        if (formBuilder != null && httpTask.getFields() != null) {
            for (Map.Entry<String, FormField> entry : httpTask.getFields().entrySet()) {
                final String key = entry.getKey();
                final FormField field = entry.getValue();
                if (field == null) continue;
                // Encoded fields are passed through as already percent-encoded, so they are not
                // escaped again.
                if (!field.isEncoded()) {
                    formBuilder.add(key, field.getValue());
                } else {
                    formBuilder.addEncoded(key, field.getValue());
                }
            }
        } else if (multipartBuilder != null) {

            // Sets the multipart content type from the task's type string.
            multipartBuilder.setType(MediaType.parse(httpTask.getMultiType()));
            /* PartParams */
            if (httpTask.getParts() != null) {

                /* Part.Params */
                for (Map.Entry<String, Object> entry : httpTask.getParts().entrySet()) {
                    final String key = entry.getKey();
                    final Object object = entry.getValue();

                    // FilePart values add themselves. File values are sent with no media type and
                    // only if they exist on disk. String values become text parts, and values of
                    // any other type are skipped.
                    if (object instanceof FilePart) {
                        FilePart filePart = (FilePart) object;
                        /* FilePart.value */
                        filePart.add2MultiBody(multipartBuilder, key);
                        continue;
                    }

                    if (object instanceof File) {
                        File file = (File) object;
                        if (file != null && file.exists()) {
                            final RequestBody fileBody = RequestBody.create(null, file);
                            multipartBuilder.addFormDataPart(key, file.getName(), fileBody);
                        }
                        continue;
                    }

                    /* String.value */
                    if (object instanceof String) {
                        multipartBuilder.addFormDataPart(key, (String) object);
                    }
                }
            }
        }

        if (httpTask.getHeaders() != null) {
            for (Map.Entry<String, Object> entry : httpTask.getHeaders().entrySet()) {
                final String key = entry.getKey();
                final Object object = entry.getValue();
                if (object != null) builder.addHeader(key, String.valueOf(object));
            }
        }

        // For non-GET methods, params go into whichever body builder exists; with neither builder
        // they are dropped, since only GET puts them in the URL.
        if (httpTask.getParams() != null && httpTask.getMethod() != HttpMethod.GET) {
            for (Map.Entry<String, Object> entry : httpTask.getParams().entrySet()) {
                final String key = entry.getKey();
                final Object value = entry.getValue();
                if (value == null) continue;
                if (multipartBuilder != null) { // multipart/form-data
                    multipartBuilder.addFormDataPart(key, String.valueOf(value));
                } else if (formBuilder != null) {
                    formBuilder.add(key, String.valueOf(value));
                }
            }
        }

        if (httpTask.getCache() != null) {
            // header() replaces any Cache-Control set in the header map, while addHeader above
            // appends.
            builder.header("Cache-Control", httpTask.getCache());
        }

        builder.url(fullUrl);

        if (formBuilder != null) {
            builder.method(method.name(), formBuilder.build());
        } else if (multipartBuilder != null) {
            builder.method(method.name(), multipartBuilder.build());
        } else {
            // Without form or multipart the request has no body. OkHttp rejects a null body for
            // methods such as POST, and doInBackground() returns that error as the result.
            builder.method(method.name(), null);
        }
        return builder.build();
    }

    public Call call() {
        final Request request = request();
        final OkHttpClient httpClient = httpTask.getHttpClient();

        // newBuilder copies the task's client, so the settings below change only this call and
        // leave the shared client as it is.
        final OkHttpClient.Builder httpBuilder = httpClient != null ? httpClient.newBuilder() : new OkHttpClient.Builder();

        if (httpTask.getSslConfig() != null) {
            SslUtils.configure(httpBuilder, httpTask.getSslConfig());
        }

        // A value of zero or less keeps the timeout from the copied client; positive values are
        // milliseconds.
        if (httpTask.getTimeoutConnect() > 0) {
            httpBuilder.connectTimeout(httpTask.getTimeoutConnect(), TimeUnit.MILLISECONDS);
        }

        if (httpTask.getTimeoutWrite() > 0) {
            httpBuilder.writeTimeout(httpTask.getTimeoutWrite(), TimeUnit.MILLISECONDS);
        }

        if (httpTask.getTimeoutRead() > 0) {
            httpBuilder.readTimeout(httpTask.getTimeoutRead(), TimeUnit.MILLISECONDS);
        }

        // The task's proxy takes precedence over the client's. The proxy is reset first, so a
        // proxy that HttpUtils.isProxyAvailable rejects leaves none set explicitly.
        final Proxy proxy = httpTask.getProxy() != null ? httpTask.getProxy() : (httpClient != null ? httpClient.proxy() : null);
        httpBuilder.proxy(null);
        if (HttpUtils.isProxyAvailable(proxy)) httpBuilder.proxy(proxy);

        // The task's pins replace any pinner on the copied client; each entry maps a host pattern
        // to its pin strings.
        if (httpTask.getCertificatePinner() != null) {
            final CertificatePinner.Builder pinnerBuilder
                    = new CertificatePinner.Builder();
            for (KeyValue<String, String[]> keyValue :
                    httpTask.getCertificatePinner()) {
                pinnerBuilder.add(keyValue.getKey(), keyValue.getValue());
            }
            httpBuilder.certificatePinner(pinnerBuilder.build());
        }

        final Download download = httpTask.getDownload();
        if (download != null && download.getProgress() != null) {
            // Hooks the download progress publisher into the client so body reads report progress.
            HttpProgressHelper.addProgressDown(httpBuilder, download.createProgressPublisher());
        }

        final Request downRequest;
        // Resume sends a Range header on a copy of the request: start 1000 and end 1999 give
        // "bytes=1000-1999", and start 1000 with end 0 gives "bytes=1000-". A start of 0 sends no
        // header.
        if (download != null && download.getRangeStart() > 0) {
            final String range;
            if (download.getRangeEnd() > download.getRangeStart()) {
                range = String.format("bytes=%d-%d", download.getRangeStart(), download.getRangeEnd());
            } else {
                range = String.format("bytes=%d-", download.getRangeStart());
            }
            final Request.Builder requestBuilder = request.newBuilder();
            requestBuilder.addHeader("Range", range);
            downRequest = requestBuilder.build();
        } else {
            downRequest = request;
        }

        return httpBuilder.build().newCall(downRequest);
    }

    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }

    protected Object doInBackground() {
        Object returnObject = null;

        try {
            Type classTypeImpl = null;
            // Stored before execute() so cancel() on another thread can abort the blocking call.
            this.call = call();
            printLog("Http Request @ url : " + getRequestUrl());

            final Response response = call.execute();

            if (response.isSuccessful()) {

                // Kept in a field so cancel() can close the body while it is being read.
                this.responseBody = response.body();
                final String contentType = responseBody.contentType() != null ? responseBody.contentType().toString() : null;

                Class genericClass = null;
                // The callback's declared type takes precedence; the task's return class and type
                // fill only the values still null.
                if (callback != null) {
                    // 参数为自定义的类
                    genericClass = HttpUtils.getClassGenericClass(callback, 0);
                    // 参数为ParameterizedType类型
                    classTypeImpl = HttpUtils.getClassGenericType(callback, 0);
                }
                if (genericClass == null && httpTask.getReturnClass() != null) {
                    genericClass = httpTask.getReturnClass();
                }

                if (classTypeImpl == null && httpTask.getReturnType() != null) {
                    classTypeImpl = httpTask.getReturnType();
                }

                // String and byte[] read the whole body into memory. ResponseBody is handed over
                // open, so its receiver must close it.
                if (genericClass == String.class) {
                    returnObject = responseBody.string();
                } else if (genericClass == byte[].class) {
                    returnObject = responseBody.bytes();
                } else if (genericClass == ResponseBody.class) {
                    returnObject = responseBody;
                } else if (genericClass == File.class) {

                    if (httpTask.getDownload() != null) {
                        // With no Content-Disposition header the request URL is used instead,
                        // which downloadFile() turns into the last path segment.
                        final String contentDisposition = response.header("Content-Disposition", getRequestUrl());
                        final String contentLengthString = response.header("Content-Length");

                        // OkHttp reports -1 for an unknown length; a numeric Content-Length header
                        // is then used if present.
                        long contentLength = responseBody.contentLength();
                        if (contentLength < 0 && !TextUtils.isEmpty(contentLengthString) && TextUtils.isDigitsOnly(contentLengthString)) {
                            contentLength = Long.parseLong(contentLengthString);
                        }

                        final Download<?> download = httpTask.getDownload();

                        try {
                            final File file = downloadFile(
                                    responseBody.byteStream(),
                                    download.getTarget(),
                                    contentDisposition,
                                    download.getRangeStart(),
                                    contentLength,
                                    download.isOverwrite()
                            );
                            printLog("Http Request Download @ file : " + file.getCanonicalPath());
                            returnObject = file;
                        } catch (Exception e) {
                            returnObject = new Exception("Download file failed for: " + e.getMessage());
                        }
                    } else {
                        returnObject = new Exception("Undefined 'Download' parameters.");
                        responseBody.close();
                    }

                } else if (genericClass != null && classTypeImpl != null) {

                    final Converter converter = getConverter(httpTask.getConverterList(), contentType, String.class, genericClass);

                    if (converter != null) {
                        returnObject = converter.convert(responseBody.string(), classTypeImpl);
                    } else {
                        returnObject = new Exception("Unsupported callback parameterized type.");
                        responseBody.close();
                    }
                } else {
                    returnObject = new Exception("Undefined callback parameterized type.");
                    responseBody.close();
                }
            } else {
                if (response != null) {
                    // A non-2xx status becomes an Exception whose message is code and reason, such
                    // as "404:Not Found".
                    returnObject = new Exception(response.code() + ":" + response.message());
                    response.close();
                }
            }

        } catch (SocketTimeoutException e) {
            returnObject = e;
        } catch (Throwable e) {
            returnObject = e;
        }
        return returnObject;
    }

    /**
     * Runs on the main thread. If onSuccess throws, the exception goes to onFailure, so a listener
     * can see both for one request.
     */
    protected void onPostExecute(Object returnObject) {
        try {
            if (call != null) {
                call = null;
            }
            if (callback != null) {
                if (returnObject instanceof Exception) {
                    final Exception exception = (Exception) returnObject;
                    if (exception instanceof SocketTimeoutException) {
                        callback.onTimeout(exception);
                    } else {
                        callback.onFailure(exception);
                    }
                } else {
                    callback.onSuccess(returnObject);
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                try {
                    callback.onFailure(e);
                } catch (Exception ex) {
                    HttpUtils.debug(e);
                }
            } else {
                HttpUtils.debug(e);
            }
        } finally {
            // onDestroy() runs whatever the callbacks throw, so the worker thread is always
            // released.
            onDestroy();
        }
    }

    /**
     * Picks a converter whose content types match as substrings, so "application/json;
     * charset=utf-8" matches "application/json". A null contentType is compared as the text
     * "null". The converter's input type must equal type exactly. A converter whose output equals
     * genericClass wins at once; otherwise the first matching converter is kept, since
     * isAssignableFrom is always true once the types are equal.
     */
    protected Converter getConverter(List<Converter> converterList, String contentType, Class type, Class genericClass) {
        Converter converter = null;
        if (converterList != null) {
            for (Converter item : converterList) {
                if (item == null) continue;
                boolean contained = false;
                final String[] contentTypes = item.getContentTypes();
                if (contentTypes != null) {
                    for (String each : contentTypes) {
                        if (String.valueOf(contentType).contains(String.valueOf(each))) {
                            contained = true;
                            break;
                        }
                    }
                }
                if (!contained) continue;
                final Class requestType = HttpUtils.getInterfaceGenericClass(item, 0, 0);
                final Class responseType = HttpUtils.getInterfaceGenericClass(item, 0, 1);
                if (type == null || type != requestType) {
                    continue;
                }
                if (genericClass == responseType) {
                    converter = item;
                    break;
                } else if (converter == null && type.isAssignableFrom(requestType)) {
                    converter = item;
                }
            }
        }
        return converter;
    }

    /**
     * Canonical paths resolve ".." and symlinks. The trailing separator stops "/data/dl" from
     * matching a sibling such as "/data/dl2/x".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        final String base = folder.getCanonicalPath();
        final String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Streams the body into target plus ".tmp" from byte offset start, then renames it. target may
     * be a file or a folder; a folder gets a name derived from contentDisposition. The stream is
     * closed on every exit.
     */
    private static File downloadFile(InputStream inputStream, File target, String contentDisposition, long start, long length, boolean overwrite) throws Exception {
        try {
            if (target == null) {
                throw new IllegalArgumentException("没有指定目标文件存储");
            } else if (target.isFile() && !overwrite) {
                throw new FileNotFoundException("文件已存在, 没有指定覆盖");
            }

            final File folder = target.isDirectory() ? target : target.getParentFile();

            // Only a fresh download creates the folder and the target. A resume expects the files
            // from the earlier attempt to be present.
            if (start == 0) {
                if (!folder.exists() && !folder.mkdirs()) {
                    throw new FileNotFoundException("文件夹不存在, 创建新文件夹失败");
                }
                if (!target.exists() && !target.createNewFile()) {
                    throw new FileNotFoundException("文件不存在, 创建新文件失败");
                }
            }

            if (target.isDirectory()) {
                String filename;

                if (contentDisposition != null) {
                    try {
                        if (URLUtil.isNetworkUrl(contentDisposition)) {
                            final HttpUrl httpUrl = HttpUrl.parse(contentDisposition);
                            final String urlPath = httpUrl.encodedPath();
                            final int nameIndex = urlPath.lastIndexOf("/") + 1;
                            filename = urlPath.substring(nameIndex);
                        } else {
                            final Pattern pattern = Pattern.compile("^attachment; filename=\"([\\s\\S]+)\"$");
                            final Matcher matcher = pattern.matcher(contentDisposition.trim());
                            if (matcher.find()) {
                                filename = matcher.group(1);
                            } else {
                                filename = contentDisposition;
                            }
                        }
                    } catch (Exception e) {
                        filename = contentDisposition;
                    }
                } else {
                    // With a header present, as it is for every call from doInBackground(), this
                    // timestamp name is not reached.
                    filename = "undefined-" + System.currentTimeMillis();
                }
                target = new File(folder, filename);
                // A derived name such as "../x" that leaves the folder is refused before anything
                // is written.
                if (!isInsideFolder(folder, target)) {
                    throw new FileNotFoundException("文件名无效: " + filename);
                } else if (target.exists() && !overwrite) {
                    throw new FileNotFoundException("文件已存在, 没有指定覆盖");
                }
            }

            // Data goes to a temp file beside the target, so a resume can only continue from one
            // left by an earlier run.
            final File cacheFile = new File(target + ".tmp");
            if (start > 0 && !cacheFile.exists()) {
                throw new FileNotFoundException("缓存文件夹不存在, 无法继续下载");
            }

            // "rwd" makes every write reach the storage device before write() returns. The file is
            // pre-sized to the resume offset plus a known length (cut at the offset when the length
            // is unknown), and the write position moves to the resume offset.
            final RandomAccessFile seekableFile = new RandomAccessFile(cacheFile, "rwd");
            // With start 1000 and a content length of 500 (the bytes in this response), the file
            // becomes 1500 bytes and writing begins at byte 1000; an unknown length gives 1000
            // bytes.
            if (start >= 0) {
                // 文件容量
                seekableFile.setLength(start + Math.max(length, 0));
                // 移动到续传位置
                seekableFile.seek(start);
            }

            try {
                final byte[] buffer = new byte[4096];// 4kb
                int readCnt;
                // Copies in 4 KB chunks until read() returns -1 at the end of the stream.
                while ((readCnt = inputStream.read(buffer)) != -1) {
                    seekableFile.write(buffer, 0, readCnt);
                }

                // An empty temp file after the copy counts as a failed download.
                if (cacheFile.length() <= 0) {
                    throw new Exception("target is not available");
                }

            } finally {
                if (seekableFile != null) {
                    try {
                        seekableFile.close();
                    } catch (Exception e) { /* ignore */ }
                }
            }
            // After a successful copy the temp file is renamed to the resolved target, which is
            // the file returned.
            cacheFile.renameTo(target);
        } finally {
            // 关闭流
            if (inputStream != null) {
                // The response stream is closed even when validation fails before any byte is
                // read.
                try {
                    inputStream.close();
                } catch (Exception e) { /* ignore */ }
            }
        }
        return target;
    }
}
