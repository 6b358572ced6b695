/*
 * Builds and caches the app's HTTP interfaces. Each accessor calls Http.load once, lazily, under a
 * lock on SDK.class, and passes a fresh HttpAdapter that holds the two shared JSON and XML
 * converters. The MAP interface also gets its own OkHttpClient from replaceClient, with a disk
 * cache and an interceptor that rewrites response caching headers.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.api;

import android.content.Context;

import cn.com.braviria.smartcity.sco_citizen_platform.api.converter.JsonConverter;
import cn.com.braviria.smartcity.sco_citizen_platform.api.converter.XmlConverter;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;

import library.Library;
import library.http.Http;
import library.http.HttpAdapter;
import library.http.HttpUtils;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class SDK {

    /**
     * Both converters are single shared instances, so every adapter and getGson() use the same
     * ones.
     */
    private static final JsonConverter jsonConverter = new JsonConverter();
    private static final XmlConverter xmlConverter = new XmlConverter();

    public static Gson getGson() {
        return jsonConverter.getGson();
    }

    public static JsonConverter getJsonConverter() {
        return jsonConverter;
    }

    public static XmlConverter getXmlConverter() {
        return xmlConverter;
    }

    /**
     * Each call returns a new adapter, so setting a client on one, as map() does, affects only
     * that interface.
     */
    private static HttpAdapter getAdapter() {
        HttpAdapter adapter = new HttpAdapter();
        adapter.addConverter(jsonConverter);
        adapter.addConverter(xmlConverter);
        return adapter;
    }

    private static API api;

    public static API api() {
        // Double-checked locking: the outer check skips the lock once the interface is loaded, and
        // the inner check stops a thread that waited for the lock from loading it a second time.
        if (api == null) {
            synchronized (SDK.class) {
                if (api == null) {
                    api = Http.load(API.class, getAdapter());
                }
            }
        }
        return api;
    }

    private static UPDATE_API updateAPI;

    public static UPDATE_API updateApi() {
        if (updateAPI == null) {
            synchronized (SDK.class) {
                if (updateAPI == null) {
                    updateAPI = Http.load(UPDATE_API.class, getAdapter());
                }
            }
        }
        return updateAPI;
    }

    private static FileAPI fileAPI;

    public static FileAPI fileAPI() {
        if (fileAPI == null) {
            synchronized (SDK.class) {
                if (fileAPI == null) {
                    fileAPI = Http.load(FileAPI.class, getAdapter());
                }
            }
        }
        return fileAPI;
    }

    private static MAP map;

    public static MAP map() {
        if (map == null) {
            synchronized (SDK.class) {
                if (map == null) {
                    HttpAdapter adapter = getAdapter();
                    // Gives the cache 3 * 1024 * 1024 = 3145728 bytes under "ApiMapCache", with no
                    // forced caching and a max-age of 12 * 60 * 60 = 43200 seconds.
                    adapter.setHttpClient(replaceClient(
                            Library.getContext(), new OkHttpClient(), "ApiMapCache",
                            3 * 1024 * 1024, false, 12 * 60 * 60));
                    map = Http.load(MAP.class, adapter);
                }
            }
        }
        return map;
    }

    private static ArcgisAPI arcgisAPI;

    public static ArcgisAPI arcgisAPI() {
        if (arcgisAPI == null) {
            synchronized (SDK.class) {
                if (arcgisAPI == null) {
                    arcgisAPI = Http.load(ArcgisAPI.class, getAdapter());
                }
            }
        }
        return arcgisAPI;
    }

    public static OkHttpClient replaceClient(Context context,
                                             OkHttpClient clientSource, String cacheDirName, int maxSize,
                                             boolean forceCache, int maxAge) {
        final OkHttpClient.Builder builder = clientSource.newBuilder();
        // The cache lives in a folder under the app's OBB directory, and mkdirs creates that
        // folder if it is absent.
        final File cacheFile = new File(context.getObbDir(), cacheDirName);
        cacheFile.mkdirs();
        // The proxy always comes from MAP's @Proxy annotation, whichever client is being built,
        // and is applied only if HttpUtils reports it available.
        Proxy proxy = HttpUtils.getProxy(MAP.class);
        if (HttpUtils.isProxyAvailable(proxy)) {
            builder.proxy(proxy);
        }
        builder.addInterceptor(new CacheInterceptor(forceCache, maxAge));
        builder.cache(new Cache(cacheFile, maxSize));
        return builder.build();
    }

    /**
     * Rewrites each response's headers after the call so that it becomes cacheable for maxAge
     * seconds.
     */
    private static final class CacheInterceptor implements Interceptor {

        private final int maxAge;
        private final boolean force;

        private CacheInterceptor(boolean force, int maxAge) {
            this.maxAge = maxAge;
            this.force = force;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            final Response originalResponse = chain.proceed(chain.request());
            return originalResponse
                    .newBuilder()
                    .removeHeader("Pragma")
                    .header(
                            "Cache-Control",
                            "public,max-age=" + maxAge
                                    + (force ? ",only-if-cached" : ""))
                    .build();
        }
    }

}
