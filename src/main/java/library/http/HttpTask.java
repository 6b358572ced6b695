/*
 * Collects everything needed for one HTTP request through chained setters that each return this.
 * The public setters cover tag, method, URLs, download and return type. Package-private ones set
 * parameters, headers, encoding, timeouts, proxy, SSL and the HttpAdapter. callback, execute and
 * request each hand this task to a new HttpHandler or HttpThread, which read it back through the
 * getters. The HttpAdapter supplies the OkHttpClient and converters, so those getters give null
 * until adapter is called.
 */
package library.http;

import java.lang.reflect.Type;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import library.http.ssl.SslConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * One request: what HttpThread sends and how its result is read. Built by Http.obtain or by
 * InvokeHandler from an interface's annotations.
 */
public class HttpTask {

    private Object tag;
    private HttpAdapter httpAdapter;
    private HttpMethod method;
    private String baseUrl;
    private String url;
    /**
     * LinkedHashMap keeps insertion order, so parameters, queries, fields, parts and headers come
     * out in the order they were added.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final Map<String, FormField> queries = new LinkedHashMap<>();
    private final Map<String, FormField> fields = new LinkedHashMap<>();
    private final Map<String, Object> parts = new LinkedHashMap<>();
    private final Map<String, Object> headers = new LinkedHashMap<>();
    /**
     * A list rather than a map, so the same host pattern may be added more than once.
     */
    private final List<KeyValue<String, String[]>> certificatePinner = new ArrayList<>();
    private boolean formUrlEncoded;
    private boolean multipart;
    private String multiType;
    private String cache;
    private boolean debuggable;
    /**
     * 0 until timeout sets a positive value.
     */
    private long timeoutConnect;
    private long timeoutRead;
    private long timeoutWrite;
    private Proxy proxy;
    private SslConfig sslConfig;
    private Download download;
    private Class returnClass;
    private Type returnType;

    public HttpTask tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public HttpTask get() {
        return method(HttpMethod.GET);
    }

    public HttpTask post() {
        return method(HttpMethod.POST);
    }

    public HttpTask method(HttpMethod method) {
        this.method = method;
        return this;
    }

    public HttpTask baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public HttpTask url(String url) {
        this.url = url;
        return this;
    }

    public HttpTask download(Download download) {
        this.download = download;
        return this;
    }

    public HttpTask returnClass(Class returnClass) {
        this.returnClass = returnClass;
        return this;
    }

    public HttpTask returnType(Type returnType) {
        this.returnType = returnType;
        return this;
    }

    /**
     * Package-private like the setters below it, so only code in library.http can set them.
     */
    HttpTask adapter(HttpAdapter httpAdapter) {
        this.httpAdapter = httpAdapter;
        return this;
    }

    HttpTask param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    HttpTask query(String key, Object value, boolean encoded) {
        // Null values are skipped here and in field, whereas param, part and header store null;
        // other values become text, e.g. 5 becomes "5".
        if (value != null) queries.put(key, new FormField(String.valueOf(value), encoded));
        return this;
    }

    HttpTask field(String key, Object value, boolean encoded) {
        if (value != null) fields.put(key, new FormField(String.valueOf(value), encoded));
        return this;
    }

    HttpTask part(String key, Object value) {
        parts.put(key, value);
        return this;
    }

    HttpTask header(String key, Object value) {
        // A repeated key replaces the earlier value, so only one header per name is kept.
        headers.put(key, value);
        return this;
    }

    HttpTask certificatePinner(String pattern, String[] pins) {
        certificatePinner.add(new KeyValue<>(pattern, pins));
        return this;
    }

    HttpTask formUrlEncoded() {
        formUrlEncoded = true;
        return this;
    }

    HttpTask multipart(String multiType) {
        // formUrlEncoded is left as it is, so both flags can be true at once.
        multipart = true;
        this.multiType = multiType;
        return this;
    }

    HttpTask cache(String cache) {
        this.cache = cache;
        return this;
    }

    HttpTask debuggable(boolean debuggable) {
        this.debuggable = debuggable;
        return this;
    }

    /**
     * Only positive values replace what is set.
     */
    HttpTask timeout(long connect, long read, long write) {
        // timeout(10, 0, -1) changes only the connect timeout and keeps the read and write values.
        if (connect > 0) timeoutConnect = connect;
        if (read > 0) timeoutRead = read;
        if (write > 0) timeoutWrite = write;
        return this;
    }

    HttpTask proxy(Proxy proxy) {
        this.proxy = proxy;
        return this;
    }

    HttpTask sslConfig(SslConfig sslConfig) {
        this.sslConfig = sslConfig;
        return this;
    }

    /**
     * Sends the request on a pool thread; the callback's stages run on the main thread.
     */
    public <T> void callback(HttpCallback<T> callback) {
        // Each call builds a new HttpHandler around this same task, so the task can be sent more
        // than once.
        new HttpHandler(this).callback(callback);
    }

    /**
     * Sends the request on the calling thread and returns the result of the return class.
     */
    public <T> T execute() throws Exception {
        // T is inferred from the caller's assignment with no check here, so a mismatched type
        // fails at the call site.
        return new HttpThread(this).execute();
    }

    public <T> T execute(Class<T> c) throws Exception {
        return new HttpThread(this).execute(c);
    }

    public Request request() {
        // Builds the OkHttp Request without sending it.
        return new HttpThread(this).request();
    }

    public Object getTag() {
        return tag;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Map<String, FormField> getQueries() {
        return queries;
    }

    public Map<String, FormField> getFields() {
        return fields;
    }

    public Map<String, Object> getParts() {
        return parts;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public List<KeyValue<String, String[]>> getCertificatePinner() {
        // An empty list is reported as null, so callers only need to test for null.
        return certificatePinner.isEmpty() ? null : certificatePinner;
    }

    public boolean isFormUrlEncoded() {
        return formUrlEncoded;
    }

    public boolean isMultipart() {
        return multipart;
    }

    public String getMultiType() {
        return multiType;
    }

    public String getCache() {
        return cache;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public long getTimeoutConnect() {
        return timeoutConnect;
    }

    public long getTimeoutRead() {
        return timeoutRead;
    }

    public long getTimeoutWrite() {
        return timeoutWrite;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public SslConfig getSslConfig() {
        return sslConfig;
    }

    public Download getDownload() {
        return download;
    }

    public Class getReturnClass() {
        return returnClass;
    }

    public Type getReturnType() {
        return returnType;
    }

    public OkHttpClient getHttpClient() {
        // Null until adapter has been called.
        return httpAdapter != null ? httpAdapter.getHttpClient() : null;
    }

    public List<Converter> getConverterList() {
        return httpAdapter != null ? httpAdapter.getConverters() : null;
    }

}
