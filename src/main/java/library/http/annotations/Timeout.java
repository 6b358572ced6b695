/*
 * Runtime annotation for interfaces or methods that holds three overriding timeouts: connect, read
 * and write.
 */
package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Overriden timeout
 *
 * <p>Usage:</p>
 * <pre><code>
 * {@literal}Timeout(connect = 60000, read = 60000, write = 60000)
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
public @interface Timeout {

    // Defaults to 0; the example sets all three timeouts to 60000.
    long connect() default 0;

    // Read timeout, set independently of the other two.
    long read() default 0;

    // Write timeout, also defaulting to 0.
    long write() default 0;
}
