package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SSL trust store
 *
 *
 * <p>Usage:</p>
 * <pre><code>
 * {@literal}SslTrust(keyType = "BKS", path = "trust.bks")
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
public @interface SslTrust {
    int id() default 0;

    String path() default "";

    String pwd() default "";

    // Defaults to X509, the same as SslKey; keyType below has no default and must be given on
    // every use, such as BKS.
    String managerType() default "X509";

    String keyType();
}
