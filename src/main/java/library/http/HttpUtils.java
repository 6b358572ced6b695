package library.http;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import library.Library;
import library.utils.Logger;

import okhttp3.HttpUrl;

public class HttpUtils {

    /**
     * System property "host:port" on this machine that takes every request to the hosts in
     * NAMED_HOSTS; a proxy at one of them is then not used. Unset, those addresses stand.
     */
    public static final String LOCAL_ADDRESS = "library.http.local";
    private static final List<String> NAMED_HOSTS = Arrays.asList("203.0.113.10", "203.0.113.15", "203.0.113.12", "192.168.1.123");

    private HttpUtils() {
    }

    /**
     * The only place the setting is read: the local "host:port" for a named host, else null.
     */
    private static String local(String host) {
        final String local = System.getProperty(LOCAL_ADDRESS);
        return !TextUtils.isEmpty(local) && NAMED_HOSTS.contains(host) ? local : null;
    }

    /**
     * The url with a named host pointed at the local address; any other url as given.
     */
    public static String redirect(String url) {
        final HttpUrl httpUrl = url != null ? HttpUrl.parse(url) : null;
        final String local = httpUrl != null ? local(httpUrl.host()) : null;
        if (local == null) {
            return url;
        }
        final HttpUrl target = HttpUrl.get("http://" + local);
        return httpUrl.newBuilder().host(target.host()).port(target.port()).build().toString();
    }

    public static Context getContext() {
        return Library.getContext();
    }

    public static void checkInterface(Class<?> apiClass) {
        if (apiClass == null || !apiClass.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces: " + apiClass);
        }
    }

    /**
     * Joins base and url with one slash between; an absolute url or a missing base leaves url as
     * it is.
     */
    public static String parseUrl(String baseUrl, String url) {
        final String joined;
        if (TextUtils.isEmpty(baseUrl) || (url != null && HttpUrl.parse(url) != null)) {
            joined = url;
        } else if (TextUtils.isEmpty(url)) {
            joined = baseUrl;
        } else {
            joined = baseUrl.replaceAll("/+$", "") + "/" + url.replaceAll("^/+", "");
        }
        return redirect(joined);
    }

    /**
     * Adds params (null values skipped) and queries to the query string.
     */
    public static String getFullGetUrl(String url, Map<String, Object> params, Map<String, FormField> queries) {
        final HttpUrl httpUrl = url != null ? HttpUrl.parse(url) : null;
        if (httpUrl == null) {
            return url;
        }
        final HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        if (queries != null) {
            for (Map.Entry<String, FormField> entry : queries.entrySet()) {
                if (entry.getValue().isEncoded()) {
                    builder.addEncodedQueryParameter(entry.getKey(), entry.getValue().getValue());
                } else {
                    builder.addQueryParameter(entry.getKey(), entry.getValue().getValue());
                }
            }
        }
        return builder.build().toString();
    }

    /**
     * The HTTP proxy an element's Proxy annotation names, or null.
     */
    public static Proxy getProxy(AnnotatedElement element) {
        final library.http.annotations.Proxy annotation = element != null ? element.getAnnotation(library.http.annotations.Proxy.class) : null;
        if (annotation == null || TextUtils.isEmpty(annotation.host()) || annotation.port() < 0 || annotation.port() > 0xFFFF) {
            return null;
        }
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(annotation.host(), annotation.port()));
    }

    /**
     * Whether the proxy names an address to use. Nothing is probed; a proxy at a named host is
     * not used while the setting points that host at this machine.
     */
    public static boolean isProxyAvailable(Proxy proxy) {
        if (proxy == null || proxy.type() == Proxy.Type.DIRECT || !(proxy.address() instanceof InetSocketAddress)) {
            return false;
        }
        return local(((InetSocketAddress) proxy.address()).getHostString()) == null;
    }

    /**
     * The class of the index-th type argument of obj's generic superclass, or null.
     */
    public static Class getClassGenericClass(Object obj, int index) {
        final Type type = getClassGenericType(obj, index);
        if (type instanceof ParameterizedType) {
            return (Class) ((ParameterizedType) type).getRawType();
        }
        return (Class) type;
    }

    /**
     * The index-th type argument of obj's generic superclass when it is a class or a
     * parameterized type, else null.
     */
    public static Type getClassGenericType(Object obj, int index) {
        final Type superclass = obj != null ? obj.getClass().getGenericSuperclass() : null;
        return superclass instanceof ParameterizedType ? concrete((ParameterizedType) superclass, index) : null;
    }

    /**
     * The class of the argIndex-th type argument of obj's interfaceIndex-th generic interface, or
     * null.
     */
    public static Class getInterfaceGenericClass(Object obj, int interfaceIndex, int argIndex) {
        final Type[] interfaces = obj != null ? obj.getClass().getGenericInterfaces() : new Type[0];
        final Type type = interfaceIndex < interfaces.length && interfaces[interfaceIndex] instanceof ParameterizedType
                ? concrete((ParameterizedType) interfaces[interfaceIndex], argIndex) : null;
        return type instanceof ParameterizedType ? (Class) ((ParameterizedType) type).getRawType() : (Class) type;
    }

    private static Type concrete(ParameterizedType type, int index) {
        final Type[] arguments = type.getActualTypeArguments();
        final Type argument = index < arguments.length ? arguments[index] : null;
        return argument instanceof Class || argument instanceof ParameterizedType ? argument : null;
    }

    public static void debug(Object msg) {
        if (msg instanceof Throwable) {
            Logger.debug((Throwable) msg);
        } else {
            Logger.debug(String.valueOf(msg));
        }
    }

    public static void debug(String s, Object... params) {
        Logger.debug(s, params);
    }

}
