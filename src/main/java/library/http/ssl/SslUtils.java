/*
 * Builds an SSLSocketFactory from an SslConfig and installs it on an OkHttp builder.
 * getSocketFactory loads key managers from the client key store and trust managers from the trust
 * store, then initializes an SSLContext of the configured protocol with both. Store sources are
 * opened through getInputStream, which uses the context from HttpUtils for assets and raw
 * resources. Most failures are swallowed. A missing or unreadable key store gives no key managers,
 * trust loading falls back to the system default, and a context failure returns null, which
 * configure only logs.
 */
package library.http.ssl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import library.http.HttpUtils;

import okhttp3.OkHttpClient;

public class SslUtils {
    private static final String TAG = SslUtils.class.getSimpleName();

    /**
     * When no factory can be built, the builder is left as it was and only an error is logged.
     */
    public static void configure(OkHttpClient.Builder builder, SslConfig config) {
        SSLSocketFactory sslSocketFactory = getSocketFactory(config);
        if (sslSocketFactory != null) {
            builder.sslSocketFactory(sslSocketFactory);
        }
        else {
            Log.e(TAG, "sslSocketFactory failed");
        }
    }

    /**
     * 根据配置创建SSLSocketFactory，失败时返回null
     */
    public static SSLSocketFactory getSocketFactory(SslConfig config) {
        try {
            String sslType = config.getSslType();
            KeyManager[] keyManagers = loadKeyManagers(config);
            TrustManager[] trustManagers = loadTrustManagers(config);

            // An all-digit protocol name is replaced with "TLS". A null config fails above, and
            // the catch turns that into a null result.
            SSLContext sslContext = SSLContext.getInstance(TextUtils.isDigitsOnly(sslType) ? "TLS" : sslType);
            // Null manager arrays let SSLContext fall back to the installed providers' defaults.
            sslContext.init(keyManagers, trustManagers, new SecureRandom());
            return sslContext.getSocketFactory();
        }
        catch (Exception ignored) { }
        return null;
    }

    /**
     * 加载本地密钥
     */
    private static KeyManager[] loadKeyManagers(SslConfig config) {
        if (config == null) {
            return null;
        }

        KeyManager[] kmfArray = null;
        try {
            Object sslKeySrc = config.getSslKeySrc();
            String sslKeyType = config.getSslKeyType();
            String sslKeyManagerType = config.getSslKeyManagerType();
            // An empty or null password is passed as null.
            char[] passwordCharArr = (!TextUtils.isEmpty(config.getSslKeyPassword()) ? config.getSslKeyPassword().toCharArray() : null);

            InputStream ksIn = getInputStream(HttpUtils.getContext(), sslKeySrc);
            // Without a key source there are no key managers.
            if (ksIn == null) {
                return null;
            }

            KeyStore ks = null;
            try {
                ks = KeyStore.getInstance(sslKeyType);
                ks.load(ksIn, passwordCharArr);
            }
            catch (Exception e) {
                Log.d(TAG, String.format("Load Key Store Failed (%s:%s):%s", sslKeyType, sslKeySrc, e.getMessage()));
                // Rethrown to the outer catch, which leaves kmfArray null.
                throw e;
            }
            finally {
                try {
                    ksIn.close();
                }
                catch (Exception ignored) { }
            }

            // One AliasKeyManager is made per alias in the store, all sharing the store password.
            // The KeyManagerFactory below runs only for a store with no aliases, and it uses its
            // default algorithm when the manager type is empty.
            List<KeyManager> kmfList = new ArrayList<>();
            for (Enumeration<String> e = ks.aliases(); e.hasMoreElements(); ) {
                String keyAlias = e.nextElement();
                kmfList.add(new AliasKeyManager(ks, keyAlias, passwordCharArr));
            }

            if (kmfList.size() > 0) {
                kmfArray = kmfList.toArray(new AliasKeyManager[kmfList.size()]);
            }
            if (kmfArray == null || kmfArray.length <= 0) {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(!TextUtils.isEmpty(sslKeyManagerType) ? sslKeyManagerType : KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, passwordCharArr);
                kmfArray = kmf.getKeyManagers();
            }
        }
        catch (Exception ignored) { }
        return kmfArray;
    }

    /**
     * 服务端侧加密钥匙串，由公钥构成
     */
    private static TrustManager[] loadTrustManagers(SslConfig config) {
        // Without a trust source, or on any failure while loading the configured trust store, this
        // stays null, which leads to the system default trust below.
        TrustManager[] trustManagers = null;
        if (config != null && config.getSslTrustSrc() != null) {
            try {
                Object sslTrustSrc = config.getSslTrustSrc();
                String sslTrustType = config.getSslTrustType();
                String sslTrustManagerType = config.getSslTrustManagerType();
                char[] passwordCharArr = (!TextUtils.isEmpty(config.getSslTrustPassword()) ? config.getSslTrustPassword().toCharArray() : null);

                InputStream ksIn = getInputStream(HttpUtils.getContext(), sslTrustSrc);

                KeyStore ks = null;
                try {
                    ks = KeyStore.getInstance(sslTrustType);
                    ks.load(ksIn, passwordCharArr);
                }
                catch (Exception e) {
                    Log.e(TAG, String.format("Load Trust Store Failed (%s:%s):%s", sslTrustType, sslTrustSrc, e.getMessage()));
                    throw e;
                }
                finally {
                    try {
                        ksIn.close();
                    }
                    catch (Exception ignored) { }
                }

                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TextUtils.isEmpty(sslTrustManagerType) ? KeyManagerFactory.getDefaultAlgorithm() : sslTrustManagerType);
                tmf.init(ks);
                // These managers check server certificates against the loaded store.
                trustManagers = tmf.getTrustManagers();
            }
            catch (Exception ignored) { }
        }

        if (trustManagers == null) {
            // 回退到系统默认的信任管理器
            try {
                TrustManagerFactory defaultTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                defaultTmf.init((KeyStore) null);
                trustManagers = defaultTmf.getTrustManagers();
            }
            catch (Exception ignored) { }
        }
        return trustManagers;
    }

    /**
     * 获取证书输入流
     */
    public static InputStream getInputStream(Context context, Object sslSrc) {
        InputStream ksIn = null;
        try {
            // An InputStream is used as given and is closed by the store loader after loading. Any
            // type other than InputStream, String or Integer gives null.
            if (sslSrc instanceof InputStream) {
                ksIn = (InputStream) sslSrc;
            }
            else if (sslSrc instanceof String) {
                String file = (String) sslSrc;

                // A String is tried in order: as an asset name (only when it is relative and a
                // context exists), then as a file path, and finally as the store content itself.
                // So "/data/ks.bks" skips assets and goes straight to the file.
                if (!file.startsWith("/") && context != null) {
                    try {
                        ksIn = context.getAssets().open(file);
                    }
                    catch (Exception ignored) { }
                }

                if (ksIn == null) {
                    try {
                        ksIn = new FileInputStream(file);
                    }
                    catch (Exception ignored) { }
                }

                if (ksIn == null) {
                    // getBytes uses the platform default charset.
                    ksIn = new ByteArrayInputStream(file.getBytes());
                }
            }
            else if (sslSrc instanceof Integer) {
                // An Integer is treated as a raw resource id; without a context the result is
                // null.
                if (context != null) {
                    ksIn = context.getResources().openRawResource((Integer) sslSrc);
                }
            }
        }
        catch (Exception ignored) { }
        return ksIn;
    }
}
