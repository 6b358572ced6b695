/*
 * Fluent holder for the settings SslUtils uses to build an SSLContext: a protocol name, a client
 * key store and a trust store. Each store has its own source, password, store type and manager
 * type. Every setter returns this for chaining, and the getters are protected, so only this
 * package or subclasses read them.
 */
package library.http.ssl;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * Http使用的安全配置
 */
@Keep
public class SslConfig {
    private String mSslType = "TLS";
    /**
     * The source may be an InputStream, a String naming an asset or file or holding the store
     * content, or an Integer raw resource id, as SslUtils.getInputStream resolves it.
     */
    private Object mSslKeySrc;
    private String mSslKeyPassword;
    private String mSslKeyType = "PKCS12";
    private String mSslKeyManagerType = "X509";
    private Object mSslTrustSrc;
    private String mSslTrustPassword;
    private String mSslTrustType = "bks";
    private String mSslTrustManagerType = "X509";

    /**
     * An empty name is ignored, and the previous value, "TLS" by default, is kept.
     */
    public SslConfig ssl(@NonNull String sslType) {
        if (!TextUtils.isEmpty(sslType)) {
            this.mSslType = sslType;
        }
        return this;
    }

    /**
     * This form keeps the current store type and manager type, which are PKCS12 and X509 unless
     * changed.
     */
    public SslConfig sslKey(@NonNull Object sslKeySrc, @NonNull String password) {
        this.mSslKeySrc = sslKeySrc;
        this.mSslKeyPassword = password;
        return this;
    }

    public SslConfig sslKey(@NonNull Object sslKeySrc, @NonNull String password, @NonNull String sslKeyType, @NonNull String sslKeyManagerType) {
        this.mSslKeySrc = sslKeySrc;
        this.mSslKeyPassword = password;
        this.mSslKeyType = sslKeyType;
        this.mSslKeyManagerType = sslKeyManagerType;
        return this;
    }

    /**
     * This form keeps the current trust store type and manager type, which are bks and X509 unless
     * changed.
     */
    public SslConfig sslTrust(@NonNull Object sslTrustSrc, @NonNull String password) {
        this.mSslTrustSrc = sslTrustSrc;
        this.mSslTrustPassword = password;
        return this;
    }

    public SslConfig sslTrust(@NonNull Object sslTrustSrc, @NonNull String password, @NonNull String sslTrustType, @NonNull String sslTrustManagerType) {
        this.mSslTrustSrc = sslTrustSrc;
        this.mSslTrustPassword = password;
        this.mSslTrustType = sslTrustType;
        this.mSslTrustManagerType = sslTrustManagerType;
        return this;
    }

    protected String getSslType() {
        return mSslType;
    }

    protected Object getSslKeySrc() {
        return mSslKeySrc;
    }

    protected String getSslKeyPassword() {
        return mSslKeyPassword;
    }

    protected String getSslKeyType() {
        return mSslKeyType;
    }

    protected String getSslKeyManagerType() {
        return mSslKeyManagerType;
    }

    protected Object getSslTrustSrc() {
        return mSslTrustSrc;
    }

    protected String getSslTrustPassword() {
        return mSslTrustPassword;
    }

    protected String getSslTrustType() {
        return mSslTrustType;
    }

    protected String getSslTrustManagerType() {
        return mSslTrustManagerType;
    }
}
