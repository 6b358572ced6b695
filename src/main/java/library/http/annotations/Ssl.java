/*
 * Type-only runtime annotation that names an SSL protocol for an interface; unlike several
 * annotations here, it cannot go on methods.
 */
package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SSL
 * 
 * 
 * <p>Usage:</p>
 * <pre><code>
 * {@literal}Ssl("TLS")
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
public @interface Ssl {
    // Required protocol name, such as TLS in the example.
    String value();
}
