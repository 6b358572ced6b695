package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Proxy configuration
 * 
 * 
 * <p>Usage:</p>
 * <pre><code>
 * {@link Proxy}(host = "github.com", port = -1)
 * public interface GitHub {
 *
 * }
 * </code></pre>
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Keep
public @interface Proxy {
    String host();

    // Required with no default; the usage example passes -1, so the annotation itself puts no
    // range on the port.
    int port();
}
