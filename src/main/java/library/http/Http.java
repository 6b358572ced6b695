/*
 * Static entry point. obtain creates a tagged HttpTask. load checks the API class and returns a
 * dynamic proxy whose method calls go to an InvokeHandler. cancel and cancelAll delegate to
 * HttpManager.
 */
package library.http;

import java.lang.reflect.Proxy;

public class Http {

    public static HttpTask obtain(Object tag) {
        return new HttpTask().tag(tag);
    }

    public static <T> T load(Class<? extends T> apiClass) {
        // The adapter passed on is null.
        return load(apiClass, null);
    }

    public static <T> T load(Class<? extends T> apiClass, HttpAdapter httpAdapter) {
        HttpUtils.checkInterface(apiClass);
        return (T) Proxy.newProxyInstance(apiClass.getClassLoader(), new Class[]{apiClass}, new InvokeHandler(apiClass, httpAdapter));
    }

    public static void cancel(Object tag) {
        HttpManager.cancel(tag);
    }

    public static void cancelAll() {
        HttpManager.cancelAll();
    }

}
