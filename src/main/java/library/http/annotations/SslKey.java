package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SSL key store
 *
 *
 * <p>Usage:</p>
 * <pre><code>
 * {@literal}SslKey(keyType = "PKCS12", path = "client.p12")
 * public interface GitHub {
 *
 * }
 * </code></pre>
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Keep
public @interface SslKey {
    int id() default 0;

    String path() default "";

    String pwd() default "";

    String managerType() default "X509";

    // Only keyType is required; every other member has a default, so the usage example gives just
    // keyType and path.
    String keyType();
}
